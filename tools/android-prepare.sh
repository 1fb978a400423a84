#!/usr/bin/env bash
# Build step (Maven generate-sources): classes of the Android archives onto the class path, R and
# the resource file from aapt, Robolectric's test_config.properties, and the engine's JNI stand-in.
# Arguments: the JDK home (for the JNI headers) and the build directory.
set -euo pipefail
JDK="$1"
T="$2"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
for a in core play-services-tasks play-services-basement; do
    unzip -qo "$T/aar/$a.aar" classes.jar -d "$T/aar/$a" && unzip -qo "$T/aar/$a/classes.jar" -d "$T/classes" -x 'META-INF/*'
done
unzip -qo "$T/aar/monitor.aar" classes.jar -d "$T/aar/monitor" && unzip -qo "$T/aar/monitor/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages org.cocos2dx.lib -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.games.card.poker.hearts
PROPS
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$T/native/libcocos2djs.so" stubs/jni/cocos2djs.c
