#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: classes of the main ones into target/classes,
# of the test ones into target/aars/test/classes. Then runs aapt over our res/ and every main AAR's
# res/, giving R.java (for our package and each AAR's) and target/resources.ap_ for Robolectric.
set -eu
a=target/aars
res=(-S src/main/res)
pkgs=()
for scope in main test; do
    for f in "$a/$scope"/*.aar; do
        d=${f%.aar}
        rm -rf "$d" && unzip -qo "$f" -d "$d"
        out=$a/test/classes
        [ "$scope" = main ] && out=target/classes
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        if [ "$scope" = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_ \
    -I /usr/share/android-framework-res/framework-res.apk
