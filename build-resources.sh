#!/usr/bin/env bash
# Called by pom.xml before compiling: unpacks the AARs that Maven copied to target/aar (classes into
# target/classes), links the resource table with Debian's aapt2 so that each app resource keeps the
# id that R.java holds, and writes the config that tells Robolectric where manifest and table are.
set -euo pipefail
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res $T/gen && mkdir -p $T/res $T/gen $T/tmp $T/classes $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/res/$(basename $aar .aar)
  unzip -q $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -f $jar ] && unzip -qo $jar -d $T/classes
  done
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    aapt2 compile --dir $d/res -o $d.zip
    res+=(-R $d.zip)
    pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
  fi
done
aapt package -x -f -M stubs/lstar/AndroidManifest.xml -S stubs/lstar/res -F $T/res/lstar.apk
aapt2 compile --dir src/main/res -o $T/res/app.zip
# Each "public static int name = id;" of R.java, under its class, becomes "package:type/name = 0x...".
awk '/ class [a-z]+ \{/ { type = $5 }
  / static int / { name = $4; if (type == "style") gsub("_", ".", name)
    printf "org.zalvelor.gypsyphone:%s/%s = 0x%x\n", type, name, $6 }' \
  src/main/java/org/zalvelor/gypsyphone/R.java > $T/res/stable-ids.txt
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml -I $FW -I $T/res/lstar.apk \
  --auto-add-overlay "${res[@]}" -R $T/res/app.zip --java $T/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --stable-ids $T/res/stable-ids.txt
rm -r $T/gen/org
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.zalvelor.gypsyphone
END
