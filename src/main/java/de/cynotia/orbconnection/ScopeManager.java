/*
 * Reads and edits a hierarchical configuration held behind a CORBA RootConfigScope. Scopes are
 * addressed by names like a.b.c, and values inside a scope's root context by keys like db:host;
 * convertName splits both kinds of name into path arrays. The constructor must succeed first,
 * since every method resolves paths against the root scope it obtains from the ORB. Writes wrap
 * Java values in an Any through insertIntoAny, and reads unwrap them through convertAnyToObject,
 * so only types that both handle come back as themselves. Scope rename works as create, copy
 * values and contexts, recurse into subscopes, then remove the old scope.
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_Config.ConfigListHelper;
import com.iona.corba.IT_ConfigPDK.ConfigBinding;
import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_ConfigPDK.ConfigException;
import com.iona.corba.IT_ConfigPDK.ConfigScope;
import com.iona.corba.IT_ConfigPDK.RootConfigScope;
import com.iona.corba.IT_ConfigPDK.RootConfigScopeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TCKind;

public class ScopeManager implements IScopeManager {

    /**
     * Name passed to resolve_initial_references; the reference it returns is narrowed to the root
     * scope.
     */
    private static final String IT_ROOT_CONFIG_SCOPE = "IT_RootConfigScope";
    /**
     * A name containing SCOPE_SEP is split on that separator alone, so CONTEXT_SEP only takes
     * effect in names without a dot.
     */
    private static final String SCOPE_SEP = ".";
    private static final String CONTEXT_SEP = ":";

    /**
     * Kept after construction because insertIntoAny needs it to create each Any.
     */
    private ORB orb;

    /**
     * Root for every scope path; it is set only in the constructor.
     */
    private RootConfigScope rootConfigScope;

    public ScopeManager(IOrbConnection orbConnection) {
        orb = orbConnection.getORB();

        try {
            // An unknown initial reference name raises InvalidName, which is turned into
            // IllegalArgumentException, so no instance exists without a root scope.
            rootConfigScope = RootConfigScopeHelper.narrow(orb
                    .resolve_initial_references(IT_ROOT_CONFIG_SCOPE));
        } catch (InvalidName e) {
            throw new IllegalArgumentException("Illegal RootConfigScope.");
        }
    }

    @Override
    public boolean createScope(String name) {
        // Refused early; otherwise an empty name would reach getScope as [""] and resolve to the
        // root scope.
        if (name == null || name.equals("")) {
            return false;
        }
        // Builds the scope one level at a time. For a.b.c the prefixes [a], [a,b] and [a,b,c] are
        // checked in order and only missing ones are created, so a parent exists before its child
        // and an already complete path returns true.
        List<String> nameList = Arrays.asList(convertName(name));
        for (int i = 0; i < nameList.size(); i++) {
            List<String> workList = nameList.subList(0, (i + 1));
            String[] workArray = workList.toArray(new String[workList.size()]);
            // getScope also gives null when get_subscope throws, so any lookup failure counts as a
            // missing level and creation is tried.
            if (getScope(workArray) == null) {
                try {
                    ConfigScope scope = rootConfigScope.create_subscope(workArray);
                    if (scope == null) {
                        return false;
                    } else {
                        continue;
                    }
                } catch (ConfigException e) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ConfigContext createContext(String scopeName, String contextName) {
        // A null or empty scopeName resolves to the root scope's context; an unknown scope gives
        // null and nothing is created.
        ConfigContext rootCtx = getContextFromScope(scopeName);

        if (rootCtx != null) {
            return createContext(rootCtx, convertName(contextName));
        }
        return null;
    }

    /**
     * returns a created context or context that already exists
     * 
     * @param rootCtx
     * @param contextName
     * @return
     */
    private ConfigContext createContext(ConfigContext rootCtx, String[] contextName) {
        ConfigContext returnCtx = null;
        ConfigContext workCtx = rootCtx;

        if (workCtx == null || contextName == null) {
            return returnCtx;
        }

        String[] ctxPath = new String[1];
        Any any = null;
        // Walks one part at a time. A part already bound to an object reference is followed by
        // reading the child from the current context's bindings; any other part is created as a
        // subcontext. For [db, pool] with db present, db is reused and pool is created. A
        // ConfigException gives null, and levels created before it stay.
        for (int i = 0; i < contextName.length; i++) {
            ctxPath[0] = contextName[i];
            any = workCtx.lookup_by_string(ctxPath[0]);
            if (any != null && any.type().kind() == TCKind.tk_objref) {
                workCtx = (ConfigContext) getAllValuesFromConfigContext(workCtx).get(ctxPath[0]);
            } else {
                try {
                    workCtx = workCtx.create_subcontext(ctxPath);
                } catch (ConfigException e) {
                    return returnCtx;
                }
            }
        }
        returnCtx = workCtx;
        return returnCtx;
    }

    /**
     * returns an existing context
     * 
     * @param rootCtx
     * @param contextName
     * @return
     */
    private ConfigContext getConfigContext(ConfigContext rootCtx, String[] contextName) {
        ConfigContext workCtx = rootCtx;
        String[] ctxPath = new String[1];

        // Creates nothing. A missing part maps to null, after which
        // getAllValuesFromConfigContext(null) returns an empty map, so every later part also gives
        // null and so does the method.
        for (int i = 0; i < contextName.length; i++) {
            ctxPath[0] = contextName[i];
            workCtx = (ConfigContext) getAllValuesFromConfigContext(workCtx).get(ctxPath[0]);
        }
        return workCtx;
    }

    @Override
    /**
     * only deletes scope if no subscopes exist
     */
    public boolean removeScope(String name) {
        if (name == null || name.equals("")) {
            return false;
        } else {
            // A scope that does not exist has no subscopes either, so removeScopeDeep still runs.
            // Once the list is empty, true is returned whatever removeScopeDeep reports.
            List<String> subscopes = getAllSubScopes(name);
            if (subscopes.isEmpty()) {
                removeScopeDeep(name);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    /**
     * deletes scope without checking subscopes
     */
    public boolean removeScopeDeep(String name) {
        if (name == null || name.equals("")) {
            return false;
        } else {
            try {
                // Any ConfigException from destroy_subscope maps to false.
                rootConfigScope.destroy_subscope(convertName(name));
                return true;
            } catch (ConfigException e) {
                return false;
            }
        }
    }

    @Override
    public ConfigScope getScope(String scopeName) {
        if (scopeName == null || scopeName.equals("")) {
            return rootConfigScope;
        }
        return getScope(convertName(scopeName));
    }

    private ConfigScope getScope(String[] scopeName) {
        // An empty path, or one whose first part is empty, stands for the root scope;
        // convertName("") yields exactly [""].
        if (scopeName == null || scopeName.length == 0 || scopeName[0].equals("")) {
            return rootConfigScope;
        }
        try {
            // Any exception, not only ConfigException, is printed and turned into null, so callers
            // cannot tell a missing scope from a failed call.
            return rootConfigScope.get_subscope(scopeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getAllSubScopes(String scopeName) {
        ConfigScope scope = getScope(scopeName);
        List<String> list = new ArrayList<String>();

        if (scope != null) {
            ConfigScope[] scopes = scope.subscopes();

            for (ConfigScope confscope : scopes) {
                // Children come back as full dotted names: scope a with children b and c gives a.b
                // and a.c, which can be passed back into the String methods.
                list.add(scopeName + SCOPE_SEP + confscope.name());
            }
        }

        return list;
    }

    @Override
    public ConfigContext getContextFromScope(String scopeName) {
        ConfigScope scope = getScope(scopeName);

        if (scope != null) {
            ConfigContext ctx = scope.get_root_context();
            return ctx;
        }
        return null;
    }

    @Override
    public Object getValueFromConfigContext(ConfigContext ctx, String name) {
        if (ctx != null) {
            // The key is split like a scope name, so a:b looks up b inside context a.
            return convertAnyToObject(ctx.lookup(convertName(name)));
        }
        return null;
    }

    @Override
    public Object getValueFromScope(String scopeName, String name) {
        ConfigScope scope = getScope(scopeName);

        if (scope != null) {
            try {
                // Both the scope path and the key path are passed in split form; a ConfigException
                // gives null.
                return convertAnyToObject(scope.scope_lookup(convertName(scopeName),
                        convertName(name), new BooleanHolder(true)));
            } catch (ConfigException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getAllValuesFromScope(String scopeName) {
        Map<String, Object> map = new HashMap<String, Object>();

        String[] nameSplit = convertName(scopeName);

        ConfigScope scope = null;

        // find initial scope (first available parent scope)
        for (int i = nameSplit.length; i > 0 && scope == null; i--) {
            String[] partName = new String[i];
            System.arraycopy(nameSplit, 0, partName, 0, i);
            scope = getScope(partName);
        }

        addParentValues(scope, map);

        return map;
    }

    /**
     * add all values of found scope and its parent scopes
     * 
     * @param scope
     * @param map
     */
    private void addParentValues(ConfigScope scope, Map<String, Object> map) {
        if (scope == null) {
            return;
        } else {
            // Only the root context's direct bindings are read; nested contexts come back as
            // object references and are not expanded.
            for (ConfigBinding binding : scope.get_root_context().list_bindings()) {
                // inner scope elements are not overwritten
                if (!map.containsKey(binding.name)) {
                    Object value = convertAnyToObject(binding.data);
                    map.put(binding.name, value);
                }
            }
            // The inner scope is added before the recursion climbs to its parent, and with the
            // containsKey check this makes the innermost value win: if a.b and a both bind
            // timeout, the one from a.b is kept.
            addParentValues(scope.parent(), map);
        }
    }

    @Override
    public Map<String, Object> getAllValuesFromConfigContext(ConfigContext ctx) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (ctx != null) {
            // Subcontexts land in the map as CORBA object references, which createContext and
            // getConfigContext cast back to ConfigContext.
            for (ConfigBinding binding : ctx.list_bindings()) {
                // inner scope elements are not overwritten
                if (!map.containsKey(binding.name)) {
                    Object value = convertAnyToObject(binding.data);
                    map.put(binding.name, value);
                }
            }
        }
        return map;
    }

    @Override
    public Map<String, Object> getAllValuesFromScopeOnly(String scopeName) {

        // Unlike getAllValuesFromScope, parent scopes are not read, and an unknown scope gives an
        // empty map.
        return getAllValuesFromConfigContext(getContextFromScope(scopeName));
    }

    @Override
    public boolean addValue(String scopeName, String name, Object value) {
        // Null, and any type insertIntoAny does not handle, reach the store as an Any with nothing
        // inserted.
        return addValue(scopeName, name, insertIntoAny(value));
    }

    private boolean addValue(String scopeName, String keyName, Any any) {
        ConfigContext ctx = getContextFromScope(scopeName);
        ConfigContext workCtx = ctx;

        if (ctx != null) {
            try {
                String[] ctxName = convertName(keyName);
                // For a multi-part key such as db:host, the parent contexts [db] are found or
                // created first, and only host is bound in the last one. A one-part key goes
                // straight into the scope's root context.
                if (ctxName.length > 1) {
                    // create the parent contexts and bind the last name part there
                    String[] rootCtxName = new String[ctxName.length - 1];
                    System.arraycopy(ctxName, 0, rootCtxName, 0, rootCtxName.length);
                    workCtx = createContext(workCtx, rootCtxName);
                    if (workCtx == null) {
                        return false;
                    }
                    ctxName = new String[] { ctxName[ctxName.length - 1] };
                }
                Object object = convertAnyToObject(workCtx.lookup(ctxName));
                // A new key is bound. An existing key is replaced through changeValue, which
                // rebinds the full key path from the scope's root context; its result is not
                // checked, so true is returned either way.
                if (object == null) {
                    workCtx.bind(ctxName, any);
                } else {
                    changeValue(scopeName, keyName, any);
                }
                return true;
            } catch (ConfigException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    /**
     * deletes the value or context with all subelements
     */
    public boolean removeValue(String scopeName, String keyName) {
        ConfigContext rootCtx = getContextFromScope(scopeName);
        return deleteSub(rootCtx, keyName);
    }

    /**
     * Deletes a context with all subcontexts and elements. (If the context that is to be deleted contains elements with the same name, these
     * also get deleted!)
     * 
     * @param rootCtx
     * @param keyName
     * @return
     */
    private boolean deleteSub(ConfigContext rootCtx, String keyName) {
        if (rootCtx == null) {
            return false;
        } else {
            // The objref test and the child lookup use keyName whole, whereas unbind and
            // destroy_subcontext below use its split form.
            Any any = rootCtx.lookup_by_string(keyName);

            if (any != null && any.type().kind() == TCKind.tk_objref) {
                // iterate through all subcontexts (recursively)
                ConfigContext preCtx = getConfigContext(rootCtx, new String[] { keyName });
                Map<String, Object> keyMap = getAllValuesFromConfigContext(preCtx);

                // Children are deleted before their parent, depth first. The first child that
                // fails stops the walk with false and leaves the rest in place.
                for (Map.Entry<String, Object> mapEntry : keyMap.entrySet()) {
                    if (!deleteSub(preCtx, mapEntry.getKey())) {
                        return false;
                    }
                }
            }
            try {
                // Both calls run for every key, whether it holds a value or a context. A
                // ConfigException from either one is printed and reported as false.
                rootCtx.unbind(convertName(keyName));
                rootCtx.destroy_subcontext(convertName(keyName));
                return true;
            } catch (ConfigException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean changeValue(String scopeName, String keyName, Object value) {
        return changeValue(scopeName, keyName, insertIntoAny(value));
    }

    private boolean changeValue(String scopeName, String keyName, Any any) {
        ConfigContext ctx = getContextFromScope(scopeName);

        if (ctx != null) {
            try {
                // rebind replaces an existing binding on the scope's root context. The result is
                // false only on a ConfigException or an unknown scope.
                ctx.rebind(convertName(keyName), any);
                return true;
            } catch (ConfigException e) {
                return false;
            }
        }
        return false;
    }

    private String[] convertName(String name) {
        StringTokenizer tokens;
        // A name containing both separators is split on the dot only, so a.b:c gives [a, b:c].
        // StringTokenizer drops empty parts: a..b gives [a, b], and . gives an empty array. A null
        // name throws NullPointerException here.
        if (name.contains(SCOPE_SEP)) {
            tokens = new StringTokenizer(name, SCOPE_SEP);
        } else if (name.contains(CONTEXT_SEP)) {
            tokens = new StringTokenizer(name, CONTEXT_SEP);
        } else {
            return new String[] { name };
        }
        String[] tmp = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            tmp[i] = tokens.nextToken();
            i++;
        }
        return tmp;
    }

    private Any insertIntoAny(Object object) {

        Any any = orb.create_any();

        // An Integer is stored as a CORBA long (32 bits). A Java Long, a Float or any other type
        // matches no branch and leaves the Any empty. An Any argument is used as it is, in place
        // of the new one.
        if (object instanceof String) {
            any.insert_string((String) object);
        } else if (object instanceof Integer) {
            any.insert_long((Integer) object);
        } else if (object instanceof Double) {
            any.insert_double((Double) object);
        } else if (object instanceof Boolean) {
            any.insert_boolean((Boolean) object);
        } else if (object instanceof String[]) {
            ConfigListHelper.insert(any, (String[]) object);
        } else if (object instanceof org.omg.CORBA.Object) {
            any.insert_Object((org.omg.CORBA.Object) object);
        } else if (object instanceof Any) {
            any = (Any) object;
        }
        return any;
    }

    private Object convertAnyToObject(Any any) {
        Object obj = any;

        // Chars become one-character Strings, float widens to double, and short and ushort become
        // int. Any kind not listed, including aliases other than the config list, is returned as
        // the Any itself.
        if (any.type().kind() == TCKind.tk_null) {
            return null;
        } else if (any.type().kind() == TCKind.tk_string) {
            obj = any.extract_string();
        } else if (any.type().kind() == TCKind.tk_wstring) {
            obj = any.extract_wstring();
        } else if (any.type().kind() == TCKind.tk_char) {
            obj = any.extract_char() + "";
        } else if (any.type().kind() == TCKind.tk_wchar) {
            obj = any.extract_wchar() + "";
        } else if (any.type().kind() == TCKind.tk_double) {
            obj = any.extract_double();
        } else if (any.type().kind() == TCKind.tk_float) {
            obj = (double) any.extract_float();
        } else if (any.type().kind() == TCKind.tk_long) {
            obj = any.extract_long();
        } else if (any.type().kind() == TCKind.tk_ulong) {
            obj = any.extract_ulong();
        } else if (any.type().kind() == TCKind.tk_short) {
            obj = (int) any.extract_short();
        } else if (any.type().kind() == TCKind.tk_ushort) {
            obj = (int) any.extract_ushort();
        } else if (any.type().kind() == TCKind.tk_longlong) {
            obj = any.extract_longlong();
        } else if (any.type().kind() == TCKind.tk_objref) {
            obj = any.extract_Object();
        } else if (any.type().kind() == TCKind.tk_boolean) {
            obj = any.extract_boolean();
        } else if (any.type().kind() == TCKind.tk_octet) {
            obj = any.extract_octet();
        } else if (any.type().kind() == TCKind.tk_any) {
            obj = any.extract_any();
        } else if (any.type().kind() == TCKind.tk_alias) {
            // The config list is an alias type, so it is recognised by comparing the whole
            // typecode. It comes back as String[], the same form insertIntoAny accepts.
            if (any.type().equal(ConfigListHelper.type())) {
                obj = ConfigListHelper.extract(any);
            } else {
                obj = any;
            }
        }
        return obj;
    }

    @Override
    public boolean renameValue(String scopeName, String oldKeyName, String newKeyName) {
        boolean changed = true;

        // The value is read through scope_lookup and written back with addValue, so a key such as
        // a:b gets its parent contexts created under the new name. Removal runs even when the add
        // failed, and false reports a failure in either step.
        Object value = getValueFromScope(scopeName, oldKeyName);
        if (!addValue(scopeName, newKeyName, value))
            changed = false;
        if (!removeValue(scopeName, oldKeyName))
            changed = false;

        return changed;
    }

    @Override
    public boolean renameContext(String scopeName, String oldContextName, String newContextName) {
        ConfigContext ctx = getContextFromScope(scopeName);

        if (ctx != null) {
            try {
                String ctxName = newContextName;
                // Only the text after the last colon is kept: a:b:c gives c, so the context keeps
                // its parent and is renamed where it is.
                int cutIndex = ctxName.lastIndexOf(CONTEXT_SEP);

                if (cutIndex != -1) {
                    ctxName = ctxName.substring(cutIndex + 1);
                }
                ctx.rename(convertName(oldContextName), new String[] { ctxName });
                return true;
            } catch (ConfigException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean renameScope(String oldScopeName, String newScopeName) {
        // rename not possible > destroy and create

        if (getScope(oldScopeName) != null) {
            copyScope(oldScopeName, newScopeName);
            return true;
        }
        return false;
    }

    private void copyScope(String oldScopeName, String newScopeName) {
        if (createScope(newScopeName)) {
            // Only the scope's own root context is copied; values inherited from parent scopes are
            // not. An entry whose runtime class name contains CFRCONFIG_CONTEXT_IMPL is copied as
            // a context, recursively, and all others go through addValue.
            Map<String, Object> values = getAllValuesFromScopeOnly(oldScopeName);

            for (Map.Entry<String, Object> mapEntry : values.entrySet()) {
                if (mapEntry.getValue() != null
                        && mapEntry.getValue().getClass().getName().contains(CFRCONFIG_CONTEXT_IMPL)) {
                    copyContext(newScopeName, mapEntry.getKey(), (ConfigContext) mapEntry.getValue());
                } else {
                    addValue(newScopeName, mapEntry.getKey(), mapEntry.getValue());
                }
            }

            // Subscopes are copied, and so removed, before the old scope itself. For a with child
            // x, copyScope(a.x, b.x) removes a.x, so removeScope(a) then finds no subscopes. If a
            // child remains, the parent is kept.
            ConfigScope[] subscopes = getScope(oldScopeName).subscopes();

            for (ConfigScope confscope : subscopes) {
                String scopePart = confscope.name();
                copyScope(oldScopeName + SCOPE_SEP + scopePart, newScopeName + SCOPE_SEP
                        + scopePart);
            }
            removeScope(oldScopeName);
        }
    }

    /**
     * Runtime class-name fragment that copyScope and copyContext take as marking a configuration
     * context; an entry whose class name lacks it is copied as a plain value.
     */
    private static final String CFRCONFIG_CONTEXT_IMPL = "CFRConfigContextImpl";

    private void copyContext(String scopeName, String contextName, ConfigContext context) {
        // The path is created first. Nested contexts extend contextName with a colon, for example
        // db and then db:pool, and plain values are added under keys like db:pool:size, which
        // addValue splits back into contexts. A name containing a dot would be split on the dot
        // instead.
        if (createContext(scopeName, contextName) != null) {
            Map<String, Object> map = getAllValuesFromConfigContext(context);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() != null
                            && entry.getValue().getClass().getName().contains(
                                    CFRCONFIG_CONTEXT_IMPL)) {
                        copyContext(scopeName, contextName + CONTEXT_SEP + entry.getKey(),
                                (ConfigContext) entry.getValue());
                    } else {
                        addValue(scopeName, contextName + CONTEXT_SEP + entry.getKey(), entry
                                .getValue());
                    }
                }
            }
        }
    }
}
