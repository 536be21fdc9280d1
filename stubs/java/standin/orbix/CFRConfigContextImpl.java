// Stand-in for Orbix's ORB-local configuration context of the configuration repository (CFR): a
// context of a scope in the configuration store of the Orbix stand-in. Contexts inside it come
// back as tk_objref anys holding a CFRConfigContextImpl, whose class name the client looks for.
package standin.orbix;

import com.iona.corba.IT_ConfigPDK.ConfigBinding;
import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_ConfigPDK.ConfigContextHelper;
import com.iona.corba.IT_ConfigPDK.ConfigException;
import com.iona.corba.standin.Binding;
import com.iona.corba.standin.Locator;

import java.util.Arrays;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

class CFRConfigContextImpl extends LocalObject implements ConfigContext {

	private static final long serialVersionUID = 1L;
	private final Locator store;
	private final String scope;
	private final String[] path;

	CFRConfigContextImpl(Locator store, String scope, String[] path) {
		this.store = store;
		this.scope = scope;
		this.path = path;
	}

	/** The any of a binding found at path: the value, or a CFRConfigContextImpl for a context. */
	static Any value(Locator store, String scope, String[] path, Binding binding) {
		if (!binding.is_context) {
			return binding.value;
		}
		ORB orb = ((ObjectImpl) store)._orb();
		Any any = orb.create_any();
		// JacORB's insert_Object(Object) does not take local objects
		any.insert_Object(new CFRConfigContextImpl(store, scope, path), orb.create_interface_tc(ConfigContextHelper.id(), "ConfigContext"));
		return any;
	}

	private String[] below(String[] name) {
		String[] full = Arrays.copyOf(path, path.length + name.length);
		System.arraycopy(name, 0, full, path.length, name.length);
		return full;
	}

	@Override
	public Any lookup(String[] name) {
		return value(store, scope, below(name), store.lookup(scope, below(name), false));
	}

	@Override
	public Any lookup_by_string(String name) {
		return lookup(name.split(":"));
	}

	@Override
	public ConfigBinding[] list_bindings() {
		Binding[] bindings = store.list(scope, path);
		ConfigBinding[] list = new ConfigBinding[bindings.length];
		for (int i = 0; i < bindings.length; i++) {
			list[i] = new ConfigBinding(bindings[i].name, value(store, scope, below(new String[] { bindings[i].name }), bindings[i]));
		}
		return list;
	}

	@Override
	public void bind(String[] name, Any value) throws ConfigException {
		store.bind(scope, below(name), value, false);
	}

	@Override
	public void rebind(String[] name, Any value) throws ConfigException {
		store.bind(scope, below(name), value, true);
	}

	@Override
	public void unbind(String[] name) {
		store.remove(scope, below(name));
	}

	@Override
	public ConfigContext create_subcontext(String[] name) throws ConfigException {
		store.create_context(scope, below(name));
		return new CFRConfigContextImpl(store, scope, below(name));
	}

	@Override
	public void destroy_subcontext(String[] name) {
		store.remove(scope, below(name));
	}

	@Override
	public void rename(String[] old_name, String[] new_name) throws ConfigException {
		store.rename(scope, below(old_name), new_name);
	}
}
