#!/bin/bash
# Starts/stops the demo of the stand-ins: the naming service and the Orbix stand-in (services.sh), a
# sample installation of the product in $STANDIN_DIR/sqs (the files the client's ContextHelper checks),
# and the context "Demo" registered (run/PrepareBGServer.sh) and running (run/StartBGServer.sh).
# Then run-client.sh starts the client. "install" only lays out the installation and registers Demo,
# with the services already running (the tests' DemoContext).
#   stubs/demo.sh start|stop|install  Settings: see run/standin-env.sh; LICENSE_PORT (27000): Demo's
#                                     licence server address is 127.0.0.1@<port>
cd "$(dirname "$0")" || exit 1

# the environment file of a context: $1 context, $2 domain, $3 installation root
env_file() {
	cat <<EOT
# Workspace environment: '$1'
setenv "STP_Context $1"
setenv "STP_DomainName $2"
setenv "STP_ConfigDomainsDir $SQS/domains"
setenv "SQS_DATA_DIR $3/data"
setenv "SQS_NL_CONFIG_PATH $3/etc"
EOT
}

# the installation's directories and templates, and Demo registered
install() {
	T=$SQS/templates
	mkdir -p "$SQS/etc" "$SQS/config" "$SQS/data" "$SQS/domains" "$T/Env" "$T/TempDB/ApplicationServer" \
		"$T/Repository/ManagementServer/base" "$T/Repository/ManagementServer/system" \
		"$T/Repository/ApplicationServer/base" "$T/Repository/ApplicationServer/dict" || return 1
	echo "# databases of the server processes: [databases\\<id><context><number>] name=<directory>" > "$T/Repository/ptserver.cfg"
	env_file @STPContext@ @STPDomainName@ @STPDataRoot@ > "$T/Env/Client.Local.ini"
	# Demo's environment file as the context create (ContextHelper.createContextFile, addToContextFile) lays out a new context
	{ printf '# %s\n' ============================================================ "Workspace environment: 'Demo'" \
		"generated: $(date '+%d.%m.%Y at %H:%M:%S')" ============================================================
	  env_file Demo "$ORBIX_DOMAIN" "$SQS"
	  printf 'setenv "SQS_LICENSE_FILE 127.0.0.1@%s"\nsetenv "MS_INSTALLED 1"\nsetenv "AS_INSTALLED 1"\n' "${LICENSE_PORT:-27000}"
	} > "$SQS/etc/Env.Demo.sh"
	run/PrepareBGServer.sh -fi -ServerContext Demo -f
}

case "$1" in
install)
	. run/standin-env.sh
	install
	;;
start)
	./services.sh start || exit 1
	. run/standin-env.sh
	install || exit 1
	{ echo "# configuration domain $ORBIX_DOMAIN (Orbix stand-in): the initial references of its services"
	  echo "initial_references:NameService:reference = \"$(cat "$STANDIN_DIR/naming/NameService.ior")\";"
	  echo "initial_references:IT_Locator:reference = \"corbaloc::127.0.0.1:$ORBIX_PORT/IT_Locator\";"
	} > "$SQS/domains/$ORBIX_DOMAIN.cfg"
	# the installation has TPA; Demo is laid out as the context create lays out a context made with the TPA option, until it has its TPA environment
	orbix_admin set-value SQS TPAInstalled 1 && { [ -d "$SQS/data/Demo/tpa" ] || orbix_admin set-value SQS.Demo CreateTPAServer create; } || exit 1
	run/StartBGServer.sh -ServerContext Demo || exit 1
	echo "context Demo is running (installation in $SQS); start the client with stubs/run-client.sh"
	;;
stop)
	. run/standin-env.sh
	for process in $(orbix_admin list | grep '^SQS\.'); do
		orbix_admin stop "$process" 2>/dev/null
	done
	./services.sh stop
	;;
*)
	echo "usage: $0 start|stop|install" >&2
	exit 2
	;;
esac
