#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin:copy-dependencies
# has put the AAR files in target/aar-files/{main,test}.
#  1. unpacks every AAR into target/aars/<scope>/<groupId.artifactId-version>/
#  2. puts its classes.jar (+ libs/*.jar) on the Maven classpath by extracting them into
#     target/classes (main scope) or target/test-classes (test scope)
#  3. runs aapt (v1, Debian package) over src/main/res + every AAR's res/ against the Debian
#     framework-res.apk: R.java for the app packages -> target/generated-sources/r (kotlinc + javac),
#     R.java for AAR packages whose classes use their R -> target/generated-sources/r-lib (javac only),
#     and the compiled resource apk target/android-res/resources.ap_ for Robolectric.
# Usage: android-res.sh <basedir>     env: APP_EXTRA_PACKAGES (a:b:c), APP_RES, ANDROID_FRAMEWORK_RES
set -euo pipefail
BASE=${1:?basedir}
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_MANIFEST=${APP_MANIFEST:-$BASE/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASE/src/main/res}
APP_EXTRA_PACKAGES=${APP_EXTRA_PACKAGES:-}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

LIB_PKGS=()
unpack() { # $1 = scope (main|test), $2 = classes output dir
  local scope=$1 out=$2 aar name dir j pkg
  mkdir -p "$out" "$T/aars/$scope"
  shopt -s nullglob
  for aar in "$T/aar-files/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$scope/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir/classes"
      (cd "$dir" && jar xf "$aar")
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$dir/classes" && jar xf "$j")
      done
      rm -rf "$dir/classes/META-INF/MANIFEST.MF"
      # test-only AARs (androidx.test) are built by Kotlin >= 1.9, whose .kotlin_module files crash
      # Kotlin 1.7's test-compile under -Xskip-metadata-version-check; they are not needed at run time
      [ "$scope" = test ] && rm -f "$dir"/classes/META-INF/*.kotlin_module
      if [ -d "$dir/res" ]; then
        # aapt v1 does not know some aapt2-era forms used in newer AARs:
        #  <id name="x"/>                        -> <item type="id" name="x"/>
        #  <attr format="..." name="android:x"/> (re-declares a framework attr) -> <attr name="android:x"/>
        #  "@id/x" before the "@+id/x" that declares it in a layout -> "@+id/x"
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dir/.done"
    fi
    cp -r "$dir/classes/." "$out/"
    if [ "$scope" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      # only packages whose classes load their own R class need one
      if [ -n "$pkg" ] && grep -rqa "${pkg//.//}/R\\$" "$dir/classes" 2>/dev/null; then LIB_PKGS+=("$pkg"); fi
    fi
  done
}

unpack main "$T/classes"
unpack test "$T/test-classes"

# Placeholder sounds (R.raw.photo_sound, R.raw.video_sound for ActionSound), made here so that the
# repository holds no binary file: 0.1 s square tones, 8 kHz 8-bit mono WAV.
tone() { # $1 = file, $2 = half period in samples
  local i
  { printf 'RIFF\x44\x03\x00\x00WAVEfmt \x10\x00\x00\x00\x01\x00\x01\x00\x40\x1f\x00\x00\x40\x1f\x00\x00\x01\x00\x08\x00data\x20\x03\x00\x00'
    for ((i = 0; i < 800; i++)); do if ((i / $2 % 2)); then printf '\x60'; else printf '\xa0'; fi; done
  } > "$1"
}
mkdir -p "$T/generated-res/raw"
tone "$T/generated-res/raw/photo_sound.wav" 4
tone "$T/generated-res/raw/video_sound.wav" 8

# Resource dirs: the app's first (aapt v1: the first -S that has a resource wins), then every AAR's res/.
S_ARGS=(-S "$APP_RES" -S "$T/generated-res")
for dir in "$T"/aars/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then S_ARGS+=(-S "${dir%/}/res"); fi
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$APP_MANIFEST" | head -1)
ALL_PKGS=$(printf '%s\n' ${APP_EXTRA_PACKAGES//:/ } "${LIB_PKGS[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)

GEN=$T/generated-sources/r
GEN_LIB=$T/generated-sources/r-lib
rm -rf "$GEN" "$GEN_LIB"; mkdir -p "$GEN" "$GEN_LIB" "$T/android-res"
aapt package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" "${S_ARGS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$ALL_PKGS" \
  -A "$BASE/src/main/assets" -J "$GEN" -F "$T/android-res/resources.ap_"

# library R classes are not needed by kotlinc: move them where only javac compiles them
for pkg in "${LIB_PKGS[@]}"; do
  case ":$APP_PKG:$APP_EXTRA_PACKAGES:" in *":$pkg:"*) continue;; esac
  rel=${pkg//.//}
  mkdir -p "$GEN_LIB/$rel" && mv "$GEN/$rel/R.java" "$GEN_LIB/$rel/R.java"
done
echo "android-res: $(echo "${S_ARGS[@]}" | grep -o -- '-S' | wc -l) res dirs; R for $APP_PKG ${APP_EXTRA_PACKAGES//:/ } + ${#LIB_PKGS[@]} library packages; $T/android-res/resources.ap_"
