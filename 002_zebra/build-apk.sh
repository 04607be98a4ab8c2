#!/usr/bin/env bash
# Builds the bridge app's installable apk, target/mclzebrabridge.apk, from the module's jar and the
# profile helper's: D8 turns the classes into dex, aapt packages them with the manifest, apksigner
# signs the package with a key made for this build.
set -euo pipefail
cd "$(dirname "$0")"
r8=$1 android=$2 framework=$3 manager=$4
out=target/apk
rm -rf "$out" && mkdir -p "$out"
java -cp "$r8" com.android.tools.r8.D8 --release --min-api 26 --lib "$android" --output "$out" target/zebra-bridge-1.0.jar "$manager"
aapt package -f -M src/main/AndroidManifest.xml -I "$framework" -F "$out/unsigned.apk"
(cd "$out" && aapt add unsigned.apk classes.dex >/dev/null)
[ -f target/bridge.keystore ] || keytool -genkeypair -keystore target/bridge.keystore -storepass android -keypass android \
    -alias bridge -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=bridge" >/dev/null 2>&1
apksigner sign --ks target/bridge.keystore --ks-pass pass:android --out target/mclzebrabridge.apk "$out/unsigned.apk"
