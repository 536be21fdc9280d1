// Stand-in for Orbix's ORB-local ConfigPDK configuration scope (IT_RootConfigScope and its
// subscopes) over the configuration store of the Orbix stand-in.
package standin.orbix;

import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_ConfigPDK.ConfigScope;
import com.iona.corba.IT_ConfigPDK.RootConfigScope;
import com.iona.corba.standin.Locator;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.LocalObject;

class CFRConfigScopeImpl extends LocalObject implements RootConfigScope {

	private static final long serialVersionUID = 1L;
	private final Locator store;
	private final String scope;

	CFRConfigScopeImpl(Locator store, String scope) {
		this.store = store;
		this.scope = scope;
	}

	private String subscope(String[] scope_name) {
		return (scope.isEmpty() ? "" : scope + ".") + String.join(".", scope_name);
	}

	@Override
	public String name() {
		return scope.substring(scope.lastIndexOf('.') + 1);
	}

	@Override
	public ConfigScope parent() {
		String parent = OrbixServices.parentScope(scope);
		return parent == null ? null : new CFRConfigScopeImpl(store, parent);
	}

	@Override
	public ConfigScope[] subscopes() {
		String[] names = store.subscopes(scope);
		ConfigScope[] scopes = new ConfigScope[names.length];
		for (int i = 0; i < names.length; i++) {
			scopes[i] = new CFRConfigScopeImpl(store, subscope(new String[] { names[i] }));
		}
		return scopes;
	}

	@Override
	public ConfigContext get_root_context() {
		return new CFRConfigContextImpl(store, scope, new String[0]);
	}

	@Override
	public ConfigScope get_subscope(String[] scope_name) {
		String name = subscope(scope_name);
		return store.scope_exists(name) ? new CFRConfigScopeImpl(store, name) : null;
	}

	/** scope_name is taken from the root scope (ScopeManager passes a scope's full name to the scope itself). */
	@Override
	public Any scope_lookup(String[] scope_name, String[] name, BooleanHolder search_parents) {
		return CFRConfigContextImpl.value(store, String.join(".", scope_name), name, store.lookup(String.join(".", scope_name), name, search_parents.value));
	}

	@Override
	public ConfigScope create_subscope(String[] scope_name) {
		store.create_scope(subscope(scope_name));
		return new CFRConfigScopeImpl(store, subscope(scope_name));
	}

	@Override
	public void destroy_subscope(String[] scope_name) {
		store.destroy_scope(subscope(scope_name));
	}
}
