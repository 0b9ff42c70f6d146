#!/bin/sh
# Unpacks the AARs of the classpath given as $1, makes R and target/app.apk with aapt, prints the jars.
set -e
t=$PWD/target/aar
mkdir -p $t target/r target/classes
cp= res= pk=
for j in $(echo "$1" | tr ':' ' '); do
  case $j in
  *.aar)
    d=$t/$(basename $j .aar)
    if [ ! -d $d ]; then
      unzip -qo $j -d $d
      sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/g' $d/res/values*/*.xml 2>/dev/null || :
    fi
    for l in $d/classes.jar $d/libs/*.jar; do [ -f $l ] && cp=$cp,$l; done
    [ -d $d/res ] && res="$res -S $d/res"
    [ -s $d/R.txt ] && pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    ;;
  *) cp=$cp,$j ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.apk \
  --extra-packages ${pk#:} >&2
javac -nowarn -d target/classes $(find target/r -name R.java) >&2
echo ${cp#,}
