#!/usr/bin/env bash
# Run by `mvn` (exec-maven-plugin) before compiling: puts the classes of the AARs that
# maven-dependency-plugin copied into target/libs on the class paths (target/classes, target/test-classes),
# then lets Debian's aapt write the R classes of the app and its libraries and the resource APK
# (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar res gen && mkdir -p aar res gen classes test-classes
for kind in main test; do
  out=classes; [ $kind = test ] && out=test-classes
  for f in libs/$kind/*; do
    n=$(basename "${f%.*}")
    jars=$f
    if [[ $f == *.aar ]]; then
      unzip -qo "$f" -d aar/$n
      jars=$(ls aar/$n/classes.jar aar/$n/libs/*.jar 2>/dev/null || true)
      if [ $kind = main ] && [ -s aar/$n/R.txt ] && [ -d aar/$n/res ]; then
        cp -r aar/$n/res res/$n
        packages+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' aar/$n/AndroidManifest.xml | head -1)
      fi
    fi
    for j in $jars; do unzip -qo "$j" -d $out; done
  done
done
# aapt 1 reads neither <id name=".."/> nor framework attributes newer than its API 29 framework.
find res -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; /android:(lStar)=/d; /name="android:(lStar)"/d' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' res/*) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_ --extra-packages "${packages#:}"
javac -nowarn -d classes $(find gen -name R.java)
