# Run by Maven (process-sources): every AAR's classes into target/classes, R for the app and for
# every library package that reads its own R, and all resources packed into target/res.ap_ for
# Robolectric, from one aapt run so that the ids match.
set -e
cd target
S= H=
for a in dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  # androidx 1.0.0 AARs (from firebase) repeat their support 28 twins' res; aapt rejects repeated attrs
  h=$(cd $d/res; find -type f | sort | xargs cat | md5sum)
  [[ $H = *$h* ]] || S="$S -S $d/res" H="$H $h"
done
X=$(for j in dependency/*/classes.jar; do unzip -p $j; done | grep -aoE '[a-z][a-z0-9_/]*/R\$' | sort -u | sed 's|/R\$||;s|/|.|g' | grep -vx android | paste -sd:)
mkdir -p r
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --auto-add-overlay --extra-packages $X \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.ap_
javac -nowarn -d classes $(find r -name R.java)
