#!/bin/bash
# Starts/stops, in the background, the services the AdminClient needs in place of an Orbix domain:
# JacORB's naming service (persistent) and the Orbix stand-in (standin.orbix.OrbixServices).
#   stubs/services.sh start|stop
# Settings (environment): NS_PORT (14000), ORBIX_PORT (14001), STANDIN_DIR (target/standin: data,
# logs, pids), ORBIX_DOMAIN (IT_DOMAIN_NAME, else "standin"), CP (class path; default target/classes
# and the Maven dependencies, listed once into $STANDIN_DIR/classpath.txt).
cd "$(dirname "$0")/.." || exit 1
NS_PORT=${NS_PORT:-14000}
ORBIX_PORT=${ORBIX_PORT:-14001}
STANDIN_DIR=$(mkdir -p "${STANDIN_DIR:-target/standin}" && cd "${STANDIN_DIR:-target/standin}" && pwd)
ORBIX_DOMAIN=${ORBIX_DOMAIN:-${IT_DOMAIN_NAME:-standin}}

case "$1" in
start)
	if [ -z "$CP" ]; then
		[ -f "$STANDIN_DIR/classpath.txt" ] || mvn -q dependency:build-classpath -Dmdep.outputFile="$STANDIN_DIR/classpath.txt" || exit 1
		CP=$PWD/target/classes:$(cat "$STANDIN_DIR/classpath.txt")
	fi
	for port in $NS_PORT $ORBIX_PORT; do
		if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
			echo "port $port is in use" >&2
			exit 1
		fi
	done
	mkdir -p "$STANDIN_DIR/naming" && rm -f "$STANDIN_DIR/naming/NameService.ior"
	java -cp "$CP" -DOAIAddr=127.0.0.1 -DOAPort=$NS_PORT -Djacorb.naming.db_dir="$STANDIN_DIR/naming" \
		-Djacorb.naming.ior_filename="$STANDIN_DIR/naming/NameService.ior" \
		org.jacorb.naming.NameServer > "$STANDIN_DIR/naming.log" 2>&1 &
	echo $! > "$STANDIN_DIR/naming.pid"
	java -cp "$CP" -Dstandin.port=$ORBIX_PORT -Dstandin.dir="$STANDIN_DIR/orbix" -Dstandin.domain="$ORBIX_DOMAIN" \
		standin.orbix.OrbixServices > "$STANDIN_DIR/orbix.log" 2>&1 &
	echo $! > "$STANDIN_DIR/orbix.pid"
	# the services' ports, and the naming service's reference, which it writes once it runs
	for check in "exec 3<>/dev/tcp/127.0.0.1/$NS_PORT" "exec 3<>/dev/tcp/127.0.0.1/$ORBIX_PORT" \
		"[ -s '$STANDIN_DIR/naming/NameService.ior' ]"; do
		for i in $(seq 60); do
			(eval "$check") 2>/dev/null && break
			[ $i = 60 ] && { echo "no service: $check failed, see $STANDIN_DIR/*.log" >&2; exit 1; }
			sleep 0.5
		done
	done
	ORB="-DORBInitRef.NameService=corbaloc::127.0.0.1:$NS_PORT/NameService -DORBInitRef.IT_Locator=corbaloc::127.0.0.1:$ORBIX_PORT/IT_Locator"
	echo "naming service on port $NS_PORT, Orbix stand-in on port $ORBIX_PORT (domain $ORBIX_DOMAIN), data in $STANDIN_DIR"
	echo "client:"
	echo "  java -cp \"$CP\" $ORB -Dorg.omg.PortableInterceptor.ORBInitializerClass.standin.orbix.OrbixClientInitializer de.cynotia.administration.AdminClient"
	echo "admin (in place of itadmin):"
	echo "  java -cp \"$CP\" -DORBInitRef.IT_Locator=corbaloc::127.0.0.1:$ORBIX_PORT/IT_Locator standin.orbix.OrbixAdmin list"
	;;
stop)
	for service in orbix naming; do
		if [ -f "$STANDIN_DIR/$service.pid" ]; then
			kill "$(cat "$STANDIN_DIR/$service.pid")" 2>/dev/null
			rm -f "$STANDIN_DIR/$service.pid"
		fi
	done
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
