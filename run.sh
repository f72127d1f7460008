#!/usr/bin/env bash
# Starts a MIDlet in MicroEmulator: ./run.sh usync|kepplr [--headless]
# Builds first when the jars are missing. The window opens on MicroEmulator's launcher with
# the program selected: press Start. With --headless the program starts at once. The phone's PIM data is kept in
# $PIM_DIR (default ~/.microemulator/pim), its files under ~/.microemulator/filesystem/.
set -e
cd "$(dirname "$0")"
case "$1" in
    usync) jad=002_u5/target/USync.jad; module=002_u5 ;;
    kepplr) jad=001_umobile/target/Kepplr.jad; module=001_umobile ;;
    *) echo "usage: $0 usync|kepplr [--headless]" >&2; exit 2 ;;
esac
main=org.microemu.app.Main
opts=""
if [ "$2" = "--headless" ]; then
    main=org.microemu.app.Headless
    opts="-Djava.awt.headless=true"
fi
[ -f "$jad" ] || mvn -q -B install -DskipTests
# the file system roots: Kepplr's memory card e/, and E:/Images for USync's photos
# (USync syncs the *.jpg files on roots named like a phone's drive)
mkdir -p "$HOME/.microemulator/filesystem/e" "$HOME/.microemulator/filesystem/E:/Images"
# the SyncML server and the vendor stand-in, reached as the HTTP proxy
stubs/servers.sh start
cpfile=$(mktemp)
mvn -q -B dependency:build-classpath -pl $module -Dmdep.outputFile=$cpfile >/dev/null
cp=$(cat $cpfile); rm -f $cpfile
exec java $opts -Dpim.dir="${PIM_DIR:-$HOME/.microemulator/pim}" \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${PROXY_PORT:-8888} \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=${PROXY_PORT:-8888} \
    -Djavax.net.ssl.trustStore=${SERVERS_STATE:-/tmp/umobile-servers}/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -Dfileconn.dir.memorycard=file:///e/ -Dfileconn.dir.photos=file:///E:/Images/ \
    -cp "$cp:${jad%.jad}.jar" $main --rms file --impl org.microemu.cldc.file.FileSystem \
    --appclasspath stubs/target/stubs-1.0.jar "$jad"
