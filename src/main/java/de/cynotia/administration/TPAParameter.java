package de.cynotia.administration;

import de.cynotia.bitinterface.TYPE_INFO;

import java.io.Serializable;

/**
 * Container class for one TPA parameter.
 */
public class TPAParameter implements Serializable {

	/**
	 * Keep this fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 6393005451718708375L;
	
	/** True of this parameter changes the overall project configuration. */
	private boolean update;
	/** An arbitrary name. */
	private String name;
	/** The displayed name. */
	private String displayName;
	/** The value, e.g. "1PBK01xx/CTS/microcode/MCB304a-2.2.0.0.bin". */
	private String value;
	private boolean accessible;
	private boolean writeable;
	private boolean editable;
	/** True, if the value is not displayed (e.g. password). */
	private boolean hidden;
	/** True if the value is a (relative/physical) path, as opposed to a URL. */
	private boolean checkPath;
	/** The type of this parameter (e.g. Password). */
	private TYPE_INFO typeInfo;

	/**
	 * Constructor
	 */
	public TPAParameter(
			boolean update, 
			String name,  
			String value,
			boolean accessible,
			boolean writeable,
			boolean editable,
			boolean hidden,
			boolean checkPath,
			TYPE_INFO typeInfo ) {
		this.update = update;
		this.name = name;
		// This constructor uses the name as the display name.
		displayName = name;
		this.value = value;
		this.accessible = accessible;
		this.writeable = writeable;
		this.editable = editable;
		this.hidden = hidden;
		this.checkPath = checkPath;
		this.typeInfo = typeInfo;
	}

	/**
	 * Constructor
	 */
	public TPAParameter(
			boolean update, 
			String name,
			String value,
			String displayName,
			boolean accessible,
			boolean writeable,
			boolean editable,
			boolean hidden,
			boolean checkPath,
			TYPE_INFO typeInfo ) {
		this.update = update;
		this.name = name;
		this.displayName = displayName;
		this.value = value;
		this.accessible = accessible;
		this.writeable = writeable;
		this.editable = editable;
		this.hidden = hidden;
		this.checkPath = checkPath;
		this.typeInfo = typeInfo;
	}

	/**
	 * If true, this parameter has impact on other parameters, and the
	 * overall project needs to be updated.
	 */
	public boolean isUpdate() {
		return update;
	}

	/**
	 * The value of this parameter.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The name of this parameter
	 */
	public String getName() {
		return name;
	}

	/**
	 * The displayed name. 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the displayed name. 
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Compares by name - beware that different values for the same name
	 * are treated as one and the same parameter, with the same set of
	 * attributes.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TPAParameter))
			return false;
		else {
			TPAParameter param = (TPAParameter) obj;
			// Throws NullPointerException when this parameter's name is null.
			return name.equals(param.name);
		}
	}

	/**
	 * Hashing off the name.
	 */
	public int hashCode() {
		// Must stay consistent with equals: both use only the name.
		return name.hashCode();
	}

	public boolean isAccessible() {
		return accessible;
	}

	public boolean isWriteable() {
		return writeable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Returns {@code true} if this parameterized value represents a path
	 * to a physical ditectory (e.g. {@code C:\Windows}).
	 */
	public boolean checkPath() {
		return checkPath;
	}

	public TYPE_INFO typeInfo() {
		return typeInfo;
	}
	
	
	
}
