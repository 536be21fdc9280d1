#!/bin/bash
# Stand-in for the product's StartBGServer script: starts the ManagementServer of a context through the
# Orbix stand-in and waits until it has announced its start in its log.
#   StartBGServer.sh -ServerContext <ctx>
# Settings: see standin-env.sh.
cd "$(dirname "$0")" || exit 1
. ./standin-env.sh
[ "$1" = -ServerContext ] && [ -n "$2" ] || { echo "usage: $0 -ServerContext <ctx>" >&2; exit 2; }
PROCESS=SQS.$2.Server.ManagementServer
LOG=$STANDIN_DIR/orbix/log/$PROCESS.log
BEFORE=$(grep -c "ManagementServer of context $2 started" "$LOG" 2>/dev/null)
orbix_admin start "$PROCESS" || exit 1
for i in $(seq 60); do
	[ "$(grep -c "ManagementServer of context $2 started" "$LOG" 2>/dev/null)" -gt "${BEFORE:-0}" ] && exit 0
	sleep 0.5
done
echo "$PROCESS did not start, see $LOG" >&2
exit 1
