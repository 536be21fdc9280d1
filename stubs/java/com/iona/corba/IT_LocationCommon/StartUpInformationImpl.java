// Stand-in for Orbix's concrete StartUpInformation valuetype class (JacORB generates only the
// abstract StartUpInformation).
package com.iona.corba.IT_LocationCommon;

public class StartUpInformationImpl extends StartUpInformation {

	private static final long serialVersionUID = 1L;
}
