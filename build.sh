# Builds the app with Capacitor's sources and the AARs' classes and resources, then runs the tests.
set -e
npm ci
mvn -q dependency:copy-dependencies -DoutputDirectory=target/deps
C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/classes target/gen
cp -r src/main/java/. $C/java/. target/gen
A="-I $(ls target/deps/android-all*) -S src/main/res -S $C/res"
P=
for f in target/deps/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d; unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && A="$A -S $d/res"
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
sed -i 's/<id name=/<item type="id" name=/' target/deps/*/res/values/values.xml
aapt package -f -m --auto-add-overlay $A -M src/main/AndroidManifest.xml -A src/main/assets -A $C/assets -F target/app.ap_ -J target/gen --custom-package com.getcapacitor.android --extra-packages ${P#:}
mvn test
