#!/bin/bash
# Helper run by exec-maven-plugin in generate-sources.
# $1 = project basedir, $2 = build directory (target), $3 = java.home
set -euo pipefail
BASE=$1; T=$2; JH=$3
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$T/native" "$T/tls"

# 0. unpack the AARs copied by maven-dependency-plugin:copy-dependencies
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done

# 1. AAR classes: main-scope AARs -> target/classes, test-only AARs -> target/test-classes
S=(); PKGS=()
for d in "$T"/aar/main/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in "$T"/aar/test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done

# 2. resources: app res first (wins), then every library res; R.java for app + every library package
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }

# 3. the app's native library "checker"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
  -o "$T/native/libchecker.so" "$BASE/src/main/c/checker.c"

# 4. TLS material for the stand-in API server; both stand-in servers' host names point here
if [ ! -f "$T/tls/trust.p12" ]; then
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=api.appbackend.example -ext SAN=dns:api.appbackend.example \
    -keystore "$T/tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias server -keystore "$T/tls/server.p12" -storepass changeit -file "$T/tls/server.pem"
  keytool -importcert -noprompt -alias server -file "$T/tls/server.pem" \
    -keystore "$T/tls/trust.p12" -storetype PKCS12 -storepass changeit
fi
echo "127.0.0.1 api.appbackend.example ip-api.com" > "$T/tls/hosts"
