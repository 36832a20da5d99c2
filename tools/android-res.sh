#!/usr/bin/env bash
# Android resource step for a Maven + Robolectric build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources:  bash tools/android-res.sh <basedir> <build-dir>
#
# Inputs (dependency:copy-dependencies puts them there first):
#   <build>/android-deps/main/*.aar            compile-scope Android libraries
#   <build>/android-deps/test/*.aar            test-scope Android libraries (androidx.test:monitor ...)
# Outputs:
#   <build>/classes/...                        classes.jar (+ libs/*.jar) of every main AAR, unzipped
#   <build>/test-classes/...                   classes.jar of every test AAR, unzipped
#   <build>/generated-sources/aapt2-r/<pkg>/R.java   R classes (dir is NOT the package path, on purpose)
#   <build>/aapt2/resources.apk                binary resources + assets + binary manifest
#   <build>/aapt2/stable-ids.txt, final-ids.txt, R.txt
#   <build>/test-classes/com/android/tools/test_config.properties   read by Robolectric
set -euo pipefail

BASE=$(cd "${1:?basedir}" && pwd)
OUT=${2:?build dir}
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)

AAPT2=${AAPT2:-aapt2}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
JAVA_SRC=$BASE/src/main/java           # where the committed R*.java live
DEPS=$OUT/android-deps
W=$OUT/aapt2
RGEN=$OUT/generated-sources/aapt2-r

command -v "$AAPT2" >/dev/null || { echo "android-res: aapt2 not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$W" "$RGEN"
mkdir -p "$W/lib" "$W/flat" "$W/java" "$RGEN" "$OUT/classes" "$OUT/test-classes"

manifest_package() { { grep -o '[[:space:]]package="[^"]*"' "$1" 2>/dev/null || true; } | head -1 | cut -d'"' -f2; }

APP_PKG=$(manifest_package "$MANIFEST")
[ -n "$APP_PKG" ] || { echo "android-res: no package= in $MANIFEST" >&2; exit 1; }
overlays=()      # -R lib.zip ... in dependency order; the app's own res go last (wins)
extra_pkgs=()    # packages that get an R class besides the app's

# ---- 1. Android libraries ---------------------------------------------------------------
shopt -s nullglob
for lib in "$DEPS"/main/*.aar; do
  name=$(basename "$lib"); name=${name%.*}
  d=$W/lib/$name
  unzip -q -o "$lib" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$OUT/classes"; fi
  for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$OUT/classes"; done
  has_res=no
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$W/flat/lib-$name.zip"
    overlays+=(-R "$W/flat/lib-$name.zip"); has_res=yes
  fi
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  # AGP makes an R class for every library with symbols (R.txt not empty, or own res)
  if [ -n "$pkg" ] && { [ "$has_res" = yes ] || [ -s "$d/R.txt" ]; }; then extra_pkgs+=("$pkg"); fi
done
for lib in "$DEPS"/test/*.aar; do
  d=$W/lib/test-$(basename "$lib" .aar)
  unzip -q -o "$lib" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$OUT/test-classes"; fi
  for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$OUT/test-classes"; done
done
rm -f "$OUT"/classes/META-INF/MANIFEST.MF "$OUT"/classes/META-INF/*.SF "$OUT"/classes/META-INF/*.RSA "$OUT"/classes/META-INF/*.DSA \
      "$OUT"/test-classes/META-INF/MANIFEST.MF
shopt -u nullglob

# ---- 2. app resources ---------------------------------------------------------------------
"$AAPT2" compile --dir "$RES" -o "$W/flat/app.zip"
overlays+=(-R "$W/flat/app.zip")

# committed R*.java of other packages (e.g. com.nordatec.wheelview) get an R class too
while IFS= read -r -d '' f; do
  p=$(sed -n 's/^[[:space:]]*package[[:space:]]\{1,\}\([A-Za-z0-9_.]*\)[[:space:]]*;.*/\1/p' "$f" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then extra_pkgs+=("$p"); fi
done < <(find "$JAVA_SRC" \( -name 'R.java' -o -name 'R.*.java' \) -print0)

# assets: the app's, then each library's (Robolectric 4.18.1 reads assets from the apk only)
assets=()
[ -d "$ASSETS" ] && assets=(-A "$ASSETS")
for a in "$W"/lib/*/assets; do
  case "$a" in "$W"/lib/test-*) continue;; esac
  [ -d "$a" ] || continue
  if [ -n "$(find "$a" -type f | head -1)" ]; then assets+=(-A "$a"); fi
done
link() {  # link <out.apk> [extra aapt2 args...]
  local o=$1; shift
  "$AAPT2" link -o "$o" -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --auto-add-overlay \
    "${assets[@]}" "${overlays[@]}" "$@"
}

# ---- 3. committed ids: "type name 0x7f......" from the committed R*.java --------------------
find "$JAVA_SRC" \( -name 'R.java' -o -name 'R.*.java' \) -print0 | sort -z | xargs -0 cat | awk '
  { line = $0
    if (match(line, /class[ \t]+[A-Za-z_][A-Za-z0-9_]*/)) {
      c = substr(line, RSTART, RLENGTH); sub(/class[ \t]+/, "", c); if (c != "R") type = c }
    if (type == "styleable") next
    while (match(line, /int[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*=[ \t]*(0[xX][0-9a-fA-F]+|[0-9]+)[ \t]*;/)) {
      decl = substr(line, RSTART, RLENGTH); line = substr(line, RSTART + RLENGTH)
      sub(/^int[ \t]+/, "", decl); sub(/[ \t]*;$/, "", decl)
      n = decl; sub(/[ \t]*=.*/, "", n)
      v = decl; sub(/.*=[ \t]*/, "", v)
      if (v ~ /^0[xX]/) { h = tolower(substr(v, 3)); while (length(h) < 8) h = "0" h; v = "0x" h }
      else v = sprintf("0x%08x", v + 0)
      print type, n, v } }' > "$W/committed-raw.txt"

# Normalise: one type byte per type (majority wins; outliers keep their entry index under the
# majority type byte if that id is free), one name per id, one id per name.
awk -v LOG="$W/committed-fixes.txt" '
  { t[NR] = $1; n[NR] = $2; v[NR] = $3; cnt[$1 SUBSEP substr($3, 5, 2)]++ }
  END {
    for (k in cnt) { split(k, p, SUBSEP); if (cnt[k] > best[p[1]]) { best[p[1]] = cnt[k]; tb[p[1]] = p[2] } }
    for (i = 1; i <= NR; i++) if (substr(v[i], 5, 2) == tb[t[i]]) taken[v[i]] = 1
    for (i = 1; i <= NR; i++) {
      key = t[i] SUBSEP n[i]; id = v[i]
      if (substr(id, 5, 2) != tb[t[i]]) {
        nid = substr(id, 1, 4) tb[t[i]] substr(id, 7)
        if (nid in taken) { print "dropped " t[i] "/" n[i] " " id " (type byte, " nid " taken)" > LOG; continue }
        print "moved " t[i] "/" n[i] " " id " -> " nid > LOG; id = nid; taken[id] = 1
      }
      if (key in seen) { if (seen[key] != id) print "dropped " t[i] "/" n[i] " " id " (name already " seen[key] ")" > LOG; continue }
      if ((id in owner) && owner[id] != key) { print "dropped " t[i] "/" n[i] " " id " (id owned by " owner[id] ")" > LOG; continue }
      seen[key] = id; owner[id] = key; print t[i], n[i], id
    } }' "$W/committed-raw.txt" > "$W/committed.txt"
touch "$W/committed-fixes.txt"

# ---- 4. pass 1: learn the real resource names (e.g. style "A.B" is R.style.A_B) ------------
link "$W/pass1.apk" --emit-ids "$W/pass1-ids.txt"

# ---- 5. stable ids ------------------------------------------------------------------------
# real name -> committed id; a resource without a committed id but of a type that has committed
# ids gets the next free id of that type (else aapt2 2.19 may give the type a second type id);
# committed names that are not in res stay reserved.
awk -v PKG="$APP_PKG" '
  FNR == NR { id[$1 SUBSEP $2] = $3; tb[$1] = substr($3, 1, 6)
              e = substr($3, 7); x = 0
              for (i = 1; i <= 4; i++) x = x * 16 + index("0123456789abcdef", substr(e, i, 1)) - 1
              if (x > top[$1]) top[$1] = x; next }
  { full = $1; sub(/^[^:]*:/, "", full); ty = full; sub(/\/.*/, "", ty); nm = full; sub(/^[^\/]*\//, "", nm)
    j = nm; gsub(/[.:-]/, "_", j)
    if ((ty SUBSEP j) in id && !((ty SUBSEP j) in used)) { print PKG ":" ty "/" nm " = " id[ty SUBSEP j]; used[ty SUBSEP j] = 1 }
    else if (ty in tb) print PKG ":" ty "/" nm " = " tb[ty] sprintf("%04x", ++top[ty]) }
  END { for (k in id) if (!(k in used)) { split(k, p, SUBSEP); print PKG ":" p[1] "/" p[2] " = " id[k] } }
' "$W/committed.txt" "$W/pass1-ids.txt" | sort > "$W/stable-ids.txt"

# ---- 6. pass 2: the real link ----------------------------------------------------------------
extra=$(printf '%s\n' "${extra_pkgs[@]}" | { grep -v -e "^$APP_PKG\$" -e '^$' || true; } | sort -u | paste -sd: -)
link "$W/resources.apk" --stable-ids "$W/stable-ids.txt" --emit-ids "$W/final-ids.txt" \
  --java "$W/java" --output-text-symbols "$W/R.txt" ${extra:+--extra-packages "$extra"}

# ---- 7. check (on R.txt = what Java sees): committed ids kept, one type byte per type ---------
awk 'FNR == NR { want[$1 SUBSEP $2] = $3; tb[$1] = substr($3, 1, 6); next }
     $1 == "int" && $2 != "styleable" {
       v = tolower($4); k = $2 SUBSEP $3
       if (k in want) { n++; if (want[k] != v) { bad++; print "android-res: id changed: " $2 "/" $3 " " want[k] " -> " v > "/dev/stderr" } }
       t = substr(v, 1, 6)
       if (($2 in seen) && seen[$2] != t) { bad++; print "android-res: type " $2 " has two type ids " seen[$2] ", " t > "/dev/stderr" }
       seen[$2] = t
       if (($2 in tb) && tb[$2] != t) { bad++; print "android-res: type " $2 " is " t ", committed " tb[$2] > "/dev/stderr" } }
     END { printf "android-res: %d linked resources have committed ids, all kept: %s\n", n, (bad ? "NO" : "yes"); exit bad > 0 }' \
  "$W/committed.txt" "$W/R.txt"
# styleable arrays (their indexes are inlined into code): warn where they differ from committed R
norm='function norm(v, h) { gsub(/[ \t]/, "", v); if (v ~ /^0[xX]/) { h = tolower(substr(v, 3)); while (length(h) < 8) h = "0" h; return "0x" h } return sprintf("0x%08x", v + 0) }'
find "$JAVA_SRC" \( -name 'R.java' -o -name 'R.*.java' \) -print0 | sort -z | xargs -0 cat | awk "$norm"'
  !inarr && /int[ \t]*\[\][ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*=/ {
    inarr = 1; buf = ""; nm = $0; sub(/.*int[ \t]*\[\][ \t]+/, "", nm); sub(/[ \t]*=.*/, "", nm) }
  inarr { buf = buf " " $0
    if (index($0, "}")) { inarr = 0; sub(/^[^{]*\{/, "", buf); sub(/\}.*/, "", buf); n = split(buf, a, ","); out = ""
      for (i = 1; i <= n; i++) if (a[i] ~ /[0-9]/) out = out (out == "" ? "" : ",") norm(a[i])
      print nm, out } }' > "$W/committed-styleables.txt"
awk "$norm"'
  FNR == NR { want[$1] = $2; next }
  $1 == "int[]" && $2 == "styleable" && ($3 in want) {
    s = $0; sub(/^[^{]*\{/, "", s); sub(/\}.*/, "", s); n = split(s, a, ","); out = ""
    for (i = 1; i <= n; i++) if (a[i] ~ /[0-9]/) out = out (out == "" ? "" : ",") norm(a[i])
    c++; if (out != want[$3]) { d++; print "android-res: WARNING styleable " $3 " differs from committed R (attr indexes shift)" } }
  END { printf "android-res: %d styleables also in committed R, %d differ\n", c, d }' "$W/committed-styleables.txt" "$W/R.txt"
if [ -s "$W/committed-fixes.txt" ]; then
  echo "android-res: $(wc -l < "$W/committed-fixes.txt") committed R entries adjusted, see $W/committed-fixes.txt"
fi

# ---- 8. R.java into <pkg>/R.java: a path that the compiler excludes for src/main/java don't match
( cd "$W/java" && find . -name R.java ) | while read -r r; do
  p=$(dirname "${r#./}" | tr / .); mkdir -p "$RGEN/$p"; cp "$W/java/$r" "$RGEN/$p/R.java"
done

# ---- 9. Robolectric build-system API (4.18.1 reads exactly these three keys) -----------------
mkdir -p "$OUT/test-classes/com/android/tools"
cp "$MANIFEST" "$W/AndroidManifest.xml"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$W/AndroidManifest.xml
android_resource_apk=$W/resources.apk
android_custom_package=$APP_PKG
EOF
echo "android-res: $W/resources.apk, R for $APP_PKG${extra:+ + $extra}"
