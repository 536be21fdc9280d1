// Stand-in for Orbix's StartUpInformationDefaultFactory (JacORB does not generate default
// factories): creates StartUpInformationImpl values, also when they are unmarshalled.
package com.iona.corba.IT_LocationCommon;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

public class StartUpInformationDefaultFactory implements StartUpInformationValueFactory {

	@Override
	public StartUpInformation create(String node_daemon, String pathname, String[] arguments,
			String[] env_variables, String user, String group, String file_creation_permissions,
			String current_directory, String resource_limits, byte[][] security_details) {
		StartUpInformation info = new StartUpInformationImpl();
		info.node_daemon = node_daemon;
		info.pathname = pathname;
		info.arguments = arguments;
		info.env_variables = env_variables;
		info.user = user;
		info.group = group;
		info.file_creation_permissions = file_creation_permissions;
		info.current_directory = current_directory;
		info.resource_limits = resource_limits;
		info.security_details = security_details;
		return info;
	}

	@Override
	public Serializable read_value(InputStream is) {
		return is.read_value(new StartUpInformationImpl());
	}
}
