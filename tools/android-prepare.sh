#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs.
# usage: android-prepare.sh BASEDIR TARGETDIR APP_PACKAGE [EXTRA_R_PACKAGES colon-separated]
# needs: apt-get install -y aapt aidl android-framework-res unzip; gcc for the native stand-ins
set -euo pipefail
base=$1; target=$2; pkg=$3; extra=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/android
for t in aapt aidl unzip gcc; do
  command -v "$t" >/dev/null || { echo "android-prepare: missing $t (apt-get install -y aapt aidl android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-prepare: missing $fw (apt-get install -y android-framework-res)" >&2; exit 1; }
rm -rf "$gen"; mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# 1. unpack each AAR (target/aar*/GROUP.ARTIFACT.aar) to target/aar*/GROUP.ARTIFACT/, then its
#    classes.jar and libs/*.jar into target/classes (main AARs) or target/test-classes (test-only AARs)
unpack_aars() { # dir dest
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack_aars "$target/aar" "$target/classes"
unpack_aars "$target/aar-test" "$target/test-classes"

# 2. the ids of src/main/java/com/renlelia/qixin/R$id.java keep their numbers: an ids.xml declaring
#    each name and a public.xml pinning it. Two names on one number: the first keeps it.
pinned=$target/pinned-res/values
mkdir -p "$pinned"
{ echo '<resources>'
  grep -oE 'public static final int [A-Za-z0-9_]+ = [0-9]+;' "$base/src/main/java/com/renlelia/qixin/R\$id.java" \
    | awk '{print $5}' | sed 's/^/  <item type="id" name="/; s/$/"\/>/'
  echo '</resources>'; } > "$pinned/ids.xml"
{ echo '<resources>'
  grep -oE 'public static final int [A-Za-z0-9_]+ = [0-9]+;' "$base/src/main/java/com/renlelia/qixin/R\$id.java" \
    | awk '{v=$7; sub(";","",v); if (!(v in seen)) { seen[v]=1; printf "  <public type=\"id\" name=\"%s\" id=\"0x%08x\"/>\n", $5, v }}'
  echo '</resources>'; } > "$pinned/public.xml"

# 3. aapt: one R.java per package (app, extra packages, every AAR whose R.txt is non-empty; all with the
#    same final ids) plus the binary resource apk that Robolectric loads. First -S wins: app res first.
res=(-S "$base/src/main/res" -S "$target/pinned-res")
pkgs=$extra
for d in "$target"/aar/*/; do
  [ -d "${d}res" ] && res+=(-S "${d}res")
  if [ -s "${d}R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs=${pkgs:+$pkgs:}$p
  fi
done
pkgs=$(tr ':' '\n' <<<"$pkgs" | grep -v '^$' | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" -F "$target/resources.ap_" ${pkgs:+--extra-packages "$pkgs"}

# 4. aidl, one call for all files. Framework parcelables need declarations under src/main/aidl.
if [ -d "$base/src/main/aidl" ]; then
  mapfile -d '' aidls < <(find "$base/src/main/aidl" -name '*.aidl' -print0 | sort -z)
  if (( ${#aidls[@]} )); then aidl --lang=java -I"$base/src/main/aidl" -o"$gen" "${aidls[@]}"; fi
fi

# 5. the native stand-ins (stubs/native/NAME.c -> target/native/libNAME.so), found through java.library.path
mkdir -p "$target/native"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$n.so" "$c"
done

# 6. Robolectric (binary resources) reads this from the test class path
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
