#!/bin/bash
# Starts the app: the stub server, then SolatMain under Robolectric on a device located at the
# given place ("lat,lng", Kuala Lumpur by default) whose clock runs in the given time zone
# (Asia/Kuala_Lumpur by default); prints what the screen shows.
cd "$(dirname "$0")"
bash stubs/server.sh start || exit 1
trap 'bash stubs/server.sh stop' EXIT
TZ="${2:-Asia/Kuala_Lumpur}" mvn -q -B test -Dtest=StartApp -Dplace="${1:-3.139,101.6869}" 2>&1 \
  | sed -n '/=== Waktu Solat Lite ===/,/Isyak/p'
