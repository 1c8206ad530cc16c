#!/bin/bash
# Unpacks the androidx AARs onto the class path and links the app's resources with theirs:
# aapt writes R.java (final ids) for the app and each AAR package, and target/app.apk for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar-res/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'; fi
		if [ -d "$dir/res/values" ]; then
			sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml
		fi
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		RES="$RES -S $dir/res"
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		PKGS="$PKGS${PKGS:+:}$pkg"
	fi
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	$RES -A src/main/assets \
	--custom-package eco.app.courtlib.v2 \
	--extra-packages "$PKGS" \
	-J $T/generated-sources/r -F $T/app.apk
