#!/bin/bash
# Starts the AdminClient against the demo of demo.sh, in stubs/run: the working directory that holds the
# product's scripts (on the PATH as well, the client calls DBEdit.sh by name). The client finds the naming
# service and the Orbix stand-in through the ORB settings, the sample installation through its options
# and SQS_DATA_DIR (where its admin log goes).
#   stubs/run-client.sh [client options]     Settings: see run/standin-env.sh
cd "$(dirname "$0")/run" || exit 1
. ./standin-env.sh
SQS_DATA_DIR=$SQS/data PATH=$PWD:$PATH exec "$JAVA" -cp "$CP" $ORB_REFS -Dorg.omg.PortableInterceptor.ORBInitializerClass.standin.orbix.OrbixClientInitializer \
	de.cynotia.administration.AdminClient -NLConfigPath "$SQS/etc" -DataDir "$SQS/data" -ConfigDir "$SQS/config" \
	-TemplateDir "$SQS/templates" -ORBconfig_domains_dir "$SQS/domains" -ORBdomain_name "$ORBIX_DOMAIN" -CTXAccess \
	-ServerContext Demo "$@"
