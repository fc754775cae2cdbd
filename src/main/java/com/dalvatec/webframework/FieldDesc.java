package com.dalvatec.webframework;

/**
 * FieldDesc class represents field descriptor.<br>
 * It contains the following attributes:<br>
 * path, len and type.
 */
public class FieldDesc {
	
	private String path = "";
	private String len = "";
	private String type = "";
	
	
		protected String getPath() {
			return path;
		}
	

		protected String getLen() {
			return len;
		}
	

		protected String getType() {
			return type;
		}
	
		
		/**
	     * Constructor.
	     */
		public FieldDesc(String p, String l, String t) {
			path = p;
			len = l;
			type = t;
		}

}
