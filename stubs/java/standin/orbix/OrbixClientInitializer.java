// Stand-in for the ORB-local objects of Orbix that the client resolves: IT_RootConfigScope (the
// ConfigPDK view of the configuration repository) and IT_Configuration (the ORB's configuration
// variables), both over the configuration store of the Orbix stand-in (OrbixServices, reached
// through IT_Locator), and a PolicyFactory for Orbix's binding-establishment policy.
// Enabled with -Dorg.omg.PortableInterceptor.ORBInitializerClass.standin.orbix.OrbixClientInitializer
package standin.orbix;

import com.iona.corba.IT_Config.Configuration;
import com.iona.corba.IT_Config.ConfigurationPackage.TypeMismatch;
import com.iona.corba.standin.Binding;
import com.iona.corba.standin.Locator;
import com.iona.corba.standin.LocatorHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;

public class OrbixClientInitializer extends LocalObject implements ORBInitializer {

	private static final long serialVersionUID = 1L;

	/** Orbix's IT_CORBA::BINDING_ESTABLISHMENT_POLICY_ID */
	private static final int BINDING_ESTABLISHMENT_POLICY = 0x49545f5e;

	@Override
	public void pre_init(ORBInitInfo info) {
	}

	@Override
	public void post_init(ORBInitInfo info) {
		info.register_policy_factory(BINDING_ESTABLISHMENT_POLICY, new BindingEstablishmentPolicy());
		try {
			Locator store = LocatorHelper.unchecked_narrow(info.resolve_initial_references("IT_Locator"));
			info.register_initial_reference("IT_RootConfigScope", new CFRConfigScopeImpl(store, ""));
			info.register_initial_reference("IT_Configuration", new ConfigurationImpl(store));
		} catch (InvalidName e) {
			// no Orbix domain given: the client's look-ups of these fail as they do without a domain
		}
	}

	/** The configuration variables seen by this ORB: those of its ORBname scope and its parent scopes. */
	private static class ConfigurationImpl extends LocalObject implements Configuration {
		private static final long serialVersionUID = 1L;
		private final Locator store;

		ConfigurationImpl(Locator store) {
			this.store = store;
		}

		@Override
		public boolean get_string(String name, StringHolder value) throws TypeMismatch {
			Any any;
			try {
				Binding binding = store.lookup(System.getProperty("ORBname", ""), name.split(":"), true);
				any = binding.value;
			} catch (SystemException e) {
				// like Orbix's ORB-local configuration, a look-up does not fail on the connection
				return false;
			}
			if (any.type().kind() == TCKind.tk_null) {
				return false;
			}
			if (any.type().kind() != TCKind.tk_string) {
				throw new TypeMismatch();
			}
			value.value = any.extract_string();
			return true;
		}
	}

	/** Orbix's binding-establishment policy: created on request, JacORB has nothing to apply it to. */
	private static class BindingEstablishmentPolicy extends LocalObject implements Policy, PolicyFactory {
		private static final long serialVersionUID = 1L;

		/**
		 * The value is ignored, so the policy carries none of the settings, such as
		 * relative_expiry, that Orbix's binding-establishment policy takes from it.
		 */
		@Override
		public Policy create_policy(int type, Any value) {
			return new BindingEstablishmentPolicy();
		}

		@Override
		public int policy_type() {
			return BINDING_ESTABLISHMENT_POLICY;
		}

		@Override
		public Policy copy() {
			return new BindingEstablishmentPolicy();
		}

		@Override
		public void destroy() {
		}
	}
}
