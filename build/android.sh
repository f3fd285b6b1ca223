#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes go to target/aar-classes
# (and target/classes), their resources, rewritten for Debian's aapt, feed aapt, which makes
# R.java for the app and every library package and the resource APK that Robolectric reads.
set -euo pipefail
target=$1; app=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar; unpacked=$target/aar-unpacked; classes=$target/aar-classes
stamp=$unpacked/.stamp
list=$(ls "$aars"/*.aar | sort)
# the stamp also says how the AARs were unpacked, so a change here unpacks them again
stampval="$list
kotlin_module kept"
if [[ ! -f $stamp || "$(cat "$stamp")" != "$stampval" ]]; then
  rm -rf "$unpacked" "$classes"; mkdir -p "$unpacked" "$classes"
  for aar in $list; do
    name=$(basename "$aar" .aar); dir=$unpacked/$name
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # the Kotlin module files stay: kotlinc finds top-level functions (lifecycleScope, ...) by them
      [[ -f $jar ]] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
    done
    if [[ -d $dir/res ]]; then
      # aapt2 forms that Debian's aapt (v1) does not take
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<declare-styleable.*?</declare-styleable>)}{ my $s=$1; $s =~ s{<attr\b[^>]*name="android:[^"]+"[^>]*>}{ my $t=$&; $t =~ s/\s+format="[^"]*"//; $t }ge; $s }gse;' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  done
  echo "$stampval" > "$stamp"
fi
mkdir -p "$target/classes"; cp -r "$classes"/. "$target/classes"/

# native stand-ins (stubs/native/<name>.c): shared libraries that System.loadLibrary("<name>") finds
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  gcc -shared -fPIC -o "$target/native/lib$(basename "$c" .c).so" "$c"
done

# packages whose R the code uses, and every AAR package with resources
pkgs=$(grep -rhoE '^import [a-z0-9_.]+\.R;?$' "$base/src/main/java" | sed -E 's/^import //; s/\.R;?$//' | sort -u | grep -vx "$app" || true)
# and those the code names in full (com.x.R.dimen.y)
pkgs+=$'\n'$(grep -rhoE '\bcom\.[a-z0-9_.]+\.R\.[a-z]+\.' "$base/src/main/java" | sed -E 's/\.R\.[a-z]+\.$//' | sort -u | grep -vx "$app" || true)
res_args=()
for dir in "$unpacked"/*/; do
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    p=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=$'\n'$p
  fi
done
extra=$(echo "$pkgs" | grep -v '^$' | sort -u | paste -sd:)
r=$target/generated-sources/r; rm -rf "$r"; mkdir -p "$r"
assets=(); [[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r" --extra-packages "$extra" \
  -F "$target/maodou.ap_"
