#!/bin/bash
# Builds and tests the app: needs aapt + android-framework-res, starts the stand-in server.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/server >/dev/null 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for i in $(seq 50); do
  curl -sf -o /dev/null http://127.0.0.1/weather/LEZL.xml && break
  sleep 0.2
done
status=0
mvn -B test "$@" || status=$?
exit $status
