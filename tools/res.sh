#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that Maven copied
# to target/aar, compiles the app's and the libraries' resources with Debian's aapt, writes an R
# class per library, the Robolectric config, and the key and trust stores of the stand-in server
# for Google's Maps web services (stubs/).
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar, classes folder
    local d=$T/aar/x/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

# aapt v1 against the API-29 framework rejects parts of these libraries' resources: rewrite them.
res=()
for a in $T/aar/main/*.aar; do
    r=$T/aar/x/$(basename "$a" .aar)/res
    [ -d "$r" ] || continue
    find "$r" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    find "$r" -path '*/values*/*.xml' -exec perl -0pi -e '
        s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
        s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g;
        s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;
        s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g;
        s#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr $1#g;' {} +
    find "$r" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    res+=(-S "$r")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $FW -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_

# An R class per library: its symbols from its own R.txt, with the ids aapt gave them.
for d in $T/aar/x/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    out=$T/generated-sources/r/${pkg//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
        NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); have[$2 " " $3] = v; next }
        {
            k = $2 " " $3; v = ($1 == "int[]") ? "{}" : "0"
            if (k in have) v = have[k]; else if ($2 == "styleable" && $1 == "int") { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v) }
            body[$2] = body[$2] "        public static " ($1 == "int" ? "final " : "") $1 " " $3 " = " v ";\n"
        }
        END {
            printf "package %s;\n\npublic final class R {\n", pkg
            for (t in body) printf "    public static final class %s {\n%s    }\n", t, body[t]
            print "}"
        }' $T/R.txt "$d/R.txt" > "$out"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.emp.movementplanner
CONF

S=$T/stubs
mkdir -p $S
if [ ! -f $S/truststore.p12 ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=maps.googleapis.com \
        -ext san=dns:maps.googleapis.com -storetype PKCS12 -keystore $S/server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore $S/server.p12 -storepass changeit -file $S/server.cer
    keytool -importcert -noprompt -alias server -file $S/server.cer -storetype PKCS12 \
        -keystore $S/truststore.p12 -storepass changeit
fi
echo "127.0.0.1 localhost maps.googleapis.com" > $S/hosts
