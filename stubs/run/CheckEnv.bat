#!/bin/bash
# Stand-in for the product's CheckEnv analysis (the client runs ./CheckEnv.bat -NoContext -f on every
# system): writes a report of this host's environment for the support and names the report file in the
# last line on stdout.
cd "$(dirname "$0")" || exit 1
. ./standin-env.sh
mkdir -p "$STANDIN_DIR" && REPORT=$STANDIN_DIR/CheckEnv-$(date +%Y%m%d-%H%M%S).txt
{
	echo "== host"; uname -a; id
	echo "== java"; "$JAVA" -version 2>&1
	echo "== environment"; env | grep -E '^(SQS|STP|IT|NS|ORBIX|STANDIN)_' | sort
	echo "== registered processes"; orbix_admin list 2>&1
	echo "== installation"; ls -R "$SQS" 2>&1
} > "$REPORT"
echo "$REPORT"
