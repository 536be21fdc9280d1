// Stand-in for Orbix's itadmin, for scripts (the PrepareBGServer/StartBGServer stand-ins, demo.sh): the few
// process, scope and (string) variable commands they need, against the Orbix stand-in (OrbixServices) given by
// -DORBInitRef.IT_Locator=corbaloc::127.0.0.1:<port>/IT_Locator. Exit code 0 on success.
package standin.orbix;

import com.iona.corba.IT_IMRAdmin.Process;
import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessRegistry;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryHelper;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryPackage.ProcessAlreadyExists;
import com.iona.corba.IT_LocationCommon.DestroyType;
import com.iona.corba.IT_LocationCommon.StartUpInformation;
import com.iona.corba.IT_LocationCommon.StartUpInformationDefaultFactory;
import com.iona.corba.IT_LocationCommon.StartUpInformationHelper;
import com.iona.corba.IT_LocatorAdmin.ActiveProcess;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessRegistryHelper;
import com.iona.corba.standin.Locator;
import com.iona.corba.standin.LocatorHelper;

import java.util.Arrays;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;

public class OrbixAdmin {

	private static final String USAGE = "usage: OrbixAdmin add-process NAME WORKDIR [VARIABLE=VALUE...] PATHNAME [ARG...] | remove-process NAME"
			+ " | start NAME | stop NAME | list | create-scope SCOPE | set-value SCOPE NAME VALUE";

	public static void main(String[] args) throws Exception {
		ORB orb = ORB.init(new String[0], null);
		((org.omg.CORBA_2_3.ORB) orb).register_value_factory(StartUpInformationHelper.id(), new StartUpInformationDefaultFactory());
		Locator locator = LocatorHelper.narrow(orb.resolve_initial_references("IT_Locator"));
		ProcessRegistry processes = ProcessRegistryHelper.narrow(locator.resolve_service("IT_IMRAdmin::ProcessRegistry"));
		int exit = 0;
		try {
			exit = run(args, locator, processes);
		} catch (UserException e) {
			System.err.println(String.join(" ", args) + " failed: " + e);
			exit = 1;
		}
		orb.shutdown(false);
		System.exit(exit);
	}

	private static int run(String[] args, Locator locator, ProcessRegistry processes) throws UserException {
		String command = args.length > 0 ? args[0] : "";
		if (command.equals("list") && args.length == 1) {
			for (ProcessEntry entry : processes.list_entries()) {
				System.out.println(entry.name);
			}
		} else if (command.equals("create-scope") && args.length == 2) {
			locator.create_scope(args[1]);
		} else if (command.equals("set-value") && args.length == 4) {
			org.omg.CORBA.Any value = ORB.init().create_any();
			value.insert_string(args[3]);
			locator.create_scope(args[1]);
			locator.bind(args[1], args[2].split(":"), value, true);
		} else if (command.equals("add-process") && args.length >= 4) {
			int path = 3;
			while (path < args.length - 1 && args[path].matches("\\w+=.*")) {
				path++;
			}
			String daemon = "iona_services.node_daemon." + locator.host();
			StartUpInformation info = new StartUpInformationDefaultFactory().create(daemon, args[path],
					Arrays.copyOfRange(args, path + 1, args.length), Arrays.copyOfRange(args, 3, path), "", "", "", args[2], "", new byte[0][]);
			try {
				processes.add(args[1], "", StartupMode.ON_DEMAND, daemon, info);
			} catch (ProcessAlreadyExists e) {
				StartUpInformation old = processes.find(args[1]).startup_info();
				boolean same = old.pathname.equals(info.pathname) && Arrays.equals(old.arguments, info.arguments)
						&& Arrays.equals(old.env_variables, info.env_variables) && old.current_directory.equals(info.current_directory);
				System.err.println("process " + args[1] + " exists already" + (same ? "" : " with other settings"));
				return same ? 0 : 1;
			}
		} else if (args.length == 2 && Arrays.asList("remove-process", "start", "stop").contains(command)) {
			Process process = processes.find(args[1]);
			ActiveProcess active = ActiveProcessRegistryHelper.narrow(locator.resolve_service("IT_LocatorAdmin::ActiveProcessRegistry")).find(args[1]);
			if (command.equals("stop") ? active == null : process == null) {
				System.err.println("process " + args[1] + (command.equals("stop") ? " is not running" : " does not exist"));
				return 1;
			} else if (command.equals("remove-process")) {
				process.destroy(DestroyType.DEEP);
			} else if (command.equals("start")) {
				process.start();
			} else {
				active.shutdown();
			}
		} else {
			System.err.println(USAGE);
			return 2;
		}
		return 0;
	}
}
