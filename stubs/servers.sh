#!/usr/bin/env bash
# Stand-ins for the vendor's servers, on this machine: the SyncML server is Debian's
# SyncEvolution, installed here when missing, and in front of it the vendor stand-in
# (vendor.VendorServer), which the programs reach as their HTTP proxy.
#
#   stubs/servers.sh start   configure and start both, on loopback; prints the proxy port
#   stubs/servers.sh stop    stop what start started, by PID
#
# Settings (environment): SERVERS_STATE (folder for all state, default
# /tmp/umobile-servers), SYNCML_PORT (9001), PROXY_PORT (8888), SYNC_USER and
# SYNC_PASSWORD (the one account, default alice/secret), SYNC_EMAIL, SYNC_DEVICES (the
# device IDs the programs send as they run in MicroEmulator).
set -e
cd "$(dirname "$0")"
state=${SERVERS_STATE:-/tmp/umobile-servers}
syncml_port=${SYNCML_PORT:-9001}
proxy_port=${PROXY_PORT:-8888}
user=${SYNC_USER:-alice}
password=${SYNC_PASSWORD:-secret}
email=${SYNC_EMAIL:-alice@example.org}
devices=${SYNC_DEVICES:-"MicroEmulator-2.0null Nokia::MicroEmulator-2.0::Nokia::null::null::None::None::None"}
stores="contacts calendar events todo photos briefcase"

stop() {
    if [ -f "$state/pids" ]; then
        for pid in $(cat "$state/pids"); do
            pkill -P $pid 2>/dev/null || true   # the SyncML server's session helpers
            kill $pid 2>/dev/null || true
        done
        rm -f "$state/pids"
    fi
}

wait_for() {
    for i in $(seq 1 100); do
        if eval "$1"; then return 0; fi
        sleep 0.2
    done
    echo "servers.sh: gave up waiting for: $1" >&2
    return 1
}

case "$1" in
stop)
    stop
    exit 0 ;;
start) ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2 ;;
esac

stop
if [ ! -x /usr/libexec/syncevo-dbus-server ] || ! /usr/bin/python3 -c 'import twisted' 2>/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends syncevolution \
        syncevolution-http python3-twisted python3-dbus python3-gi python3-openssl dbus
fi
jar=$(ls target/stubs-*.jar 2>/dev/null | head -1)
[ -n "$jar" ] || { (cd .. && mvn -q -B install -DskipTests -pl stubs); jar=$(ls target/stubs-*.jar | head -1); }

mkdir -p "$state/stores"
export XDG_CONFIG_HOME="$state/config" XDG_DATA_HOME="$state/data" XDG_CACHE_HOME="$state/cache"
unset DISPLAY

# Photos and files are stored as text items; the client's item types are given to the text
# datatypes (SYNCML-SERVER.md, "Photos and files").
rm -rf "$state/xml"
cp -r /usr/share/syncevolution/xml "$state/xml"
sed -i -e '/name="note10"/,/<\/datatype>/ s|<typestring>text/plain</typestring>|<typestring>image/jpeg</typestring>|' \
       -e '/name="note11"/,/<\/datatype>/ s|<typestring>text/plain</typestring>|<typestring>application/vnd.omads-file+xml</typestring>|' \
       -e '/name="note11"/,/<\/datatype>/ s|<versionstring>1.1</versionstring>|<versionstring>1.2</versionstring>|' \
    "$state/xml/datatypes/22notes-types.xml"
sed -i 's|<field name="TEXT" type="multiline" compare="conflict" merge="lines"/>|<field name="TEXT" type="multiline" compare="always"/>|' \
    "$state/xml/datatypes/20note-fieldlist.xml"
export SYNCEVOLUTION_XML_CONFIG_DIR="$state/xml"

se="syncevolution --daemon=no --keyring=no"
if [ ! -f "$state/configured" ]; then
    for store in $stores; do
        case $store in
            contacts) format=text/x-vcard ;;
            calendar|events|todo) format=text/x-vcalendar ;;
            *) format=text/plain ;;
        esac
        mkdir -p "$state/stores/$store"
        $se --configure --template none --datastore-property backend=file \
            --datastore-property databaseFormat=$format \
            --datastore-property database=file://$state/stores/$store @server $store >/dev/null 2>&1
    done
    n=0
    for device in $devices; do
        n=$((n + 1))
        $se --configure --template none --sync-property peerIsClient=1 \
            --sync-property remoteDeviceId=$device --sync-property username=$user \
            --sync-property password=$password --sync-property preventSlowSync=0 \
            --sync-property maxMsgSize=4000000 --sync-property maxObjSize=8000000 \
            --sync-property RetryDuration=60 --datastore-property sync=two-way \
            client$n@server $stores >/dev/null 2>&1
    done
    touch "$state/configured"
fi

dbus=$(dbus-daemon --session --fork --print-address=1 --print-pid=1)
export DBUS_SESSION_BUS_ADDRESS=$(echo "$dbus" | sed -n 1p)
echo "$dbus" | sed -n 2p > "$state/pids"
/usr/libexec/syncevo-dbus-server --duration=unlimited --verbosity=2 --stdout --no-syslog \
    > "$state/syncevo-dbus-server.log" 2>&1 &
echo $! >> "$state/pids"
wait_for "dbus-send --session --print-reply --dest=org.freedesktop.DBus / org.freedesktop.DBus.ListNames 2>/dev/null | grep -q org.syncevolution"
/usr/bin/python3 /usr/bin/syncevo-http-server --debug http://127.0.0.1:$syncml_port/sync \
    > "$state/syncevo-http-server.log" 2>&1 &
echo $! >> "$state/pids"
wait_for "(exec 3<>/dev/tcp/127.0.0.1/$syncml_port) 2>/dev/null"
# The stand-in's TLS key for the https URLs in the code, and the trust store that the programs'
# JVM is given (-Djavax.net.ssl.trustStore, as run.sh and the tests do).
if [ ! -f "$state/trust.p12" ]; then
    rm -f "$state/tls.p12" "$state/tls.crt"
    keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 -dname CN=vendor-stand-in \
        -ext SAN=dns:sync-service.example,dns:www.sync-service.example,dns:www.contactbackup.example,dns:www.syncservice.example \
        -storetype PKCS12 -keystore "$state/tls.p12" -storepass changeit >/dev/null 2>&1
    keytool -exportcert -alias vendor -keystore "$state/tls.p12" -storepass changeit -file "$state/tls.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias vendor -file "$state/tls.crt" -storetype PKCS12 \
        -keystore "$state/trust.p12" -storepass changeit >/dev/null 2>&1
fi
java -Dvendor.tls="$state/tls.p12" -cp "$jar" vendor.VendorServer $proxy_port http://127.0.0.1:$syncml_port/sync \
    "$user:$password:$email" > "$state/vendor.log" 2>&1 &
echo $! >> "$state/pids"
wait_for "(exec 3<>/dev/tcp/127.0.0.1/$proxy_port) 2>/dev/null"
echo "servers up: proxy 127.0.0.1:$proxy_port, SyncML 127.0.0.1:$syncml_port, state in $state"
