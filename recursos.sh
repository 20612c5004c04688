#!/bin/bash
# Chamado pelo pom.xml: classes dos AARs, R e apk de recursos (aapt) e stubs/ em target/
set -e
mkdir -p target/gen target/aar
cd target
sed -n 's/\\:aar=/ /p' dependencias.properties | while read nome aar; do
    unzip -qo "$aar" -d "aar/$nome"
    unzip -qo "aar/$nome/classes.jar" -d classes
done
pacotes=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    $(printf -- '-S %s ' aar/*/res) -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pacotes" -J gen -F recursos.apk
# o Manifest.java do app é o de src/main/java
rm gen/com/pelvarex/soltaoleao/Manifest.java
javac -d classes $(find gen -name '*.java')
javac -encoding UTF-8 -d test-classes ../stubs/*.java
