/*
 * Renders a browser HTML editor for one form field as a JSP body tag, choosing between an
 * ActiveX-based DHTML editor (IE on Windows), a Java applet or a plain textarea from the
 * User-Agent header and the applet attribute. doStartTag picks the mode, validates the attributes,
 * numbers this editor within the request, normalizes paths, stores image settings in the session
 * and writes shared JavaScript; doAfterBody then writes the markup for the chosen mode, with the
 * escaped tag body as the initial content. Instances share state through application-scope
 * attributes ("synomex.encryptkey", "synomex.editjsMap"), the request attribute "aenum" and a
 * static uid counter. The container calls the setters before doStartTag, so attribute values are
 * in place when it runs.
 */
package synomex.taglib;

import BlowfishJ.BlowfishEasy;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Fields hold the tag attribute values set by the setters, but doStartTag and checkPath overwrite
 * several of them (inc, imagepath, imageurl, image and the mode flags), so after doStartTag they
 * hold normalized or derived values rather than what the page supplied.
 */
public class SynoMex extends BodyTagSupport{
	private String name = "";
	private String inc = "";
	private String imageurl = "";
	private String imagepath = "";
	private String baseurl = "";
	/**
	 * Comma-separated tokens, trimmed one by one in outputDHTML: "|" is a spacer, "||" a line
	 * break, quickfont/quickformat/quickfontsize/quickstyles are drop-down lists, keys of
	 * ae_stockbtns are stock buttons, and any other token becomes a custom button.
	 */
	private String toolbar = "quickformat,quickfontsize,|,cut,copy,paste,|,redo,undo,|,font,bold,italic,underline,|,outdent,indent,|,justifyleft,justifycenter,justifyright,bullets,|,table,image,hyperlink,|,find,help,spellcheck,specialchars";
	private String buttoncolor="buttonface";
	private String border="1px outset";
	private String defaultfont="";
	/**
	 * Each comma-separated name becomes one option of the quickfont drop-down, used as both its
	 * value and its label.
	 */
	private String quickfonts="Arial,Courier New,Helvetica,Times New Roman,Verdana";
	
	private boolean tabview = true;
	private boolean upload = true;
	private boolean image = true;
	/**
	 * Keeps the value passed to setImage so doStartTag can restore image on each run, since
	 * validateAttributes may clear image.
	 */
	private boolean imageAttribute = true;
	private boolean alloweditsource = true;
	private boolean breakonenter = false;
	/**
	 * Set only when the User-Agent contains both "MSIE" and "WINDOWS", compared
	 * case-insensitively.
	 */
	private boolean isIE = false;
	
	/**
	 * Pixel sizes written as strings into the DHTML table and the applet element when the page
	 * gives no width or height.
	 */
	private String DEFAULT_WIDTH = "710";
	private String DEFAULT_HEIGHT = "300";
	private String width=DEFAULT_WIDTH;
	private String height=DEFAULT_HEIGHT;
	
	/**
	 * 1-based position of this editor among the editors on the same request; it indexes every
	 * per-editor JavaScript array entry and element id, such as DHTMLSafe2 for the second editor.
	 */
	private int ae_num = 0;
	/**
	 * doStartTag sets at most one of these two flags; when both stay false doAfterBody writes the
	 * plain textarea.
	 */
	private boolean displayApplet = false;
	private boolean displayDHTML = false;
	
	/**
	 * Random key registered under this tag's uid in the application's editjs map and sent in the
	 * editjs.jsp URL; set only for the first DHTML editor on a request.
	 */
	private String editjsKey = "";
	/**
	 * "auto" gives DHTML on IE and an applet elsewhere, "off" gives a textarea everywhere, and any
	 * other value gives an applet on IE and elsewhere.
	 */
	private String applet = "auto";
	private String stylesheet = "";

	/**
	 * Emitted by outputCommon into quickformatNameArray for this editor, one entry per
	 * comma-separated name.
	 */
	private String quickformatnames = "Normal,Formatted,Address,Heading 1,Heading 2,Heading 3,Heading 4,Heading 5,Heading 6,Numbered List,Bulleted List,Directory List,Menu List,Definition Term,Definition,Paragraph";
	
	//SynoMex Pro properties
	private String encryptkey;
	/**
	 * Style values and their labels, paired by position; when quickstylenames runs out first, the
	 * style value is used as its own label.
	 */
	private String quickstyles="";
	private String quickstylenames="";

	private boolean activscan=false;
	/**
	 * setAppletlicense appends ",value" to this field instead of replacing it, so each call adds
	 * one more comma-separated entry to the license param.
	 */
	private String appletlicense = "APPLET_LICENSE_PLACEHOLDER";
	private boolean xhtml = false;
	/**
	 * -1 means no tabindex attribute is written on the DHTMLSafe object.
	 */
	private int tabindex = -1;
	
	//counts tag invocations
	private static int uidCount = 0;
	//this invocation's number; used as the key for session image data and editjs keys
	private int uid = 0;

	//source of the generated encryption and editjs keys
	private static final SecureRandom keyRandom = new SecureRandom();
	
	/**
	 * Maps a toolbar token to "command id,label,status text,image path". outputDHTML splits a
	 * value on commas into a 4-slot array, so each value must have exactly four fields with no
	 * commas inside them.
	 */
	private Hashtable ae_stockbtns = new Hashtable();
	/**
	 * Each tag instance fills its own stock button table; tokens such as numbers, hr or strike are
	 * available here but absent from the default toolbar.
	 */
	public SynoMex(){
		ae_stockbtns.put("cut","5003,Cut,Cut the selected text and put it on the clipboard,images/cut.gif");
		ae_stockbtns.put("copy","5002,Copy,Copy the selected text into the clipboard,images/copy.gif");
		ae_stockbtns.put("paste","5032,Paste,Paste the contents of the clipboard into the workspace,images/paste.gif");
		ae_stockbtns.put("undo","5049,Undo,Undo the last operation,images/undo.gif");
		ae_stockbtns.put("redo","5033,Redo,Redo the last operation,images/redo.gif");
		ae_stockbtns.put("font","5009,Font,Change font and color,images/fgcolor.gif");
		ae_stockbtns.put("bold","5000,Bold,Make selected text bold,images/bold.gif");
		ae_stockbtns.put("italic","5023,Italic,Make selected text italic,images/italic.gif");
		ae_stockbtns.put("underline","5048,Underline,Underline the selected text,images/under.gif");
		ae_stockbtns.put("outdent","5031,Decrease Indent,Reverse indent the current line,images/deindent.gif");
		ae_stockbtns.put("indent","5018,Indent,Indent the current line,images/inindent.gif");
		ae_stockbtns.put("justifyleft","5025,Align Left,Left justify the current line,images/left.gif");
		ae_stockbtns.put("justifycenter","5024,Center,Center the current line,images/center.gif");
		ae_stockbtns.put("justifyright","5026,Align Right,Right justify the current line,images/right.gif");
		ae_stockbtns.put("bullets","5051,Bullets,Insert a bullet on current line,images/bullist.gif");
		ae_stockbtns.put("numbers","5030,Numbering,Insert a numbered list on current line,images/numlist.gif");
		ae_stockbtns.put("find","5008,Find,Find text in the document,images/find.gif");
		ae_stockbtns.put("table","5022,Insert Table,Insert a table,images/instable.gif");
		ae_stockbtns.put("image","5017,Insert Image,Insert an image,images/image.gif");
		ae_stockbtns.put("hyperlink","5016,Insert Hyperlink,Insert a hyperlink on selected text,images/link.gif");
		ae_stockbtns.put("help","6003,Help,Help,images/help.gif");
		ae_stockbtns.put("showdetails","6004,Show Details,Displays hidden elements as glyphs,images/paragraph.gif");
		ae_stockbtns.put("spellcheck","6007,Spell Check,Open spell check window,images/spell.gif");
		ae_stockbtns.put("specialchars","6008,Special Characters,Insert a Special Character,images/specialchar.gif");
		ae_stockbtns.put("hr","6010,Horizontal Rule,Insert a Rule,images/hr.gif");
		ae_stockbtns.put("subscript","6011,Subscript,Subscript,images/subscript.gif");
		ae_stockbtns.put("superscript","6012,Superscript,Superscript,images/superscript.gif");
		ae_stockbtns.put("strike","6013,Strike,Strike the selected text,images/strike.gif");
		ae_stockbtns.put("highlight","6014,Highlight,Highlight the selected text,images/highlight.gif");
		ae_stockbtns.put("removeformat","6015,Remove Format,Remove Formatting,images/removeformat.gif");
		ae_stockbtns.put("replace","6016,Replace,Replace Text,images/replace.gif");
	}

	/* This method is invoked when the JSP page is called. It returns
	 * Tag.EVAL_BODY_BUFFERED so that doAfterBody is called
	 */
	public int doStartTag()   throws JspException{		
		// The static counter is bumped under the class lock so that concurrent requests get
		// distinct uids; the uid names the session attribute written by storeImageSettings and is
		// the key in the editjs map.
		synchronized(SynoMex.class){ uid = ++uidCount; }
		ServletContext scontext = pageContext.getServletContext();
		// The key is resolved in this order: an encryptkey attribute wins and is published to
		// application scope; otherwise the application-scope key is reused; otherwise a new one is
		// made and stored there for later tags.
		if(encryptkey == null){
			//check application scope
			encryptkey = (String)scontext.getAttribute("synomex.encryptkey");
			if(encryptkey == null){
				//still null this is the first encrypted item
				StringBuffer b = new StringBuffer();
					// The generated key is the current time in milliseconds followed by a random
					// double, e.g. millis 123456 and 0.5 give "1234560.5".
					b.append(String.valueOf(System.currentTimeMillis()) );
					b.append(String.valueOf(keyRandom.nextDouble()) );
				
					encryptkey = b.toString();
					scontext.setAttribute("synomex.encryptkey", encryptkey);
			}
		}else{
			// An explicit key replaces the application-wide one, so later tags in any request that
			// give no encryptkey use this key too.
			scontext.setAttribute("synomex.encryptkey", encryptkey);
		}
	
		//This section must be first because some of the properties are needed below
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String userAgent = request.getHeader("User-Agent");
		// A missing header is treated as empty, which never matches MSIE and so leads down the
		// non-IE branch.
		if(userAgent == null) userAgent = "";
		isIE = (userAgent.toUpperCase().indexOf("MSIE")!=-1 && userAgent.toUpperCase().indexOf("WINDOWS")!=-1);
		// Both flags are cleared before being chosen again, so no value is carried over from an
		// earlier run of this handler object.
		displayApplet = displayDHTML = false;
		// Restores the page's image setting, which validateAttributes may have turned off on an
		// earlier run.
		image = imageAttribute;
		
		// Decision table: IE with "auto" gives DHTML, IE with "off" gives neither, IE with any
		// other value gives the applet; non-IE with "off" gives neither, and non-IE with any other
		// value gives the applet unless the User-Agent checks below rule it out.
		if(applet.equals("off") || isIE){
			if(isIE){
				if(applet.equals("auto")){
					displayDHTML = true;
				}else if(!applet.equals("off")){
					displayApplet = true;
				}
			}
		}else{
			displayApplet = true;

			// These substring checks are case-sensitive; any match leaves both flags false, so the
			// plain textarea is written.
			if (userAgent.indexOf("Mac") != -1)
				displayApplet = false;
			else if (userAgent.indexOf("Mozilla/4") != -1)
				displayApplet = false;
			else if (userAgent.indexOf("Mozilla/3") != -1)
				displayApplet = false;
			else if (userAgent.indexOf("Netscape6/6.0") != -1)
				displayApplet = false;
			else if (userAgent.indexOf("Netscape6/6.1") != -1)
				displayApplet = false;
		}

		// Only the editor modes validate, take an aenum number, normalize paths and write common
		// script; in textarea mode none of this runs and aenum is not incremented.
		if(displayDHTML || displayApplet){
			
			// validateAttributes has already written an error message to the page; SKIP_BODY stops
			// doAfterBody from running, so neither an editor nor a textarea is written.
			if(!validateAttributes())
				return SKIP_BODY;
	
			//see if this is the first instance of the synomex
			if(request.getAttribute("aenum")==null){
				// The first editor on a request starts the counter at "1" and sets the aeEncCookie
				// flag in the session, creating the session if needed.
				request.setAttribute("aenum","1");
				ae_num=1;

				request.getSession(true).setAttribute("aeEncCookie","1");
			}else{
				// The counter is kept as a String attribute, e.g. "1" is parsed to 1 and the
				// second editor becomes ae_num 2.
				ae_num = Integer.parseInt((String)request.getAttribute("aenum")) + 1;
				request.setAttribute("aenum", String.valueOf(ae_num));			
			}
			
			// checkPath must run before storeImageSettings and outputCommon so that the session
			// and the page both receive paths ending in "/".
			checkPath();
			storeImageSettings();
	
			try{
				outputCommon();
			}catch(Exception e){
				// Any failure while writing is rethrown as a JspException that carries only the
				// message, not the cause.
				throw new JspException(e.getMessage());
			}
		}	
		
		// Only the first DHTML editor writes the editjs.jsp script tag, so only it needs a key.
		if(displayDHTML && ae_num == 1){
			//register a per-request key that editjs.jsp is requested with
			synchronized(scontext){
				Hashtable editjsMap = (Hashtable)scontext.getAttribute("synomex.editjsMap");
				if(editjsMap == null){
					//this is the first key used in this servlet context
					editjsMap = new Hashtable();
				}
				
				// The key is a random double in string form, stored under the uid string, and the
				// same uid and key pair goes into the editjs.jsp URL in outputDHTML.
				editjsKey = String.valueOf(keyRandom.nextDouble());
				editjsMap.put(String.valueOf(uid), editjsKey);
				scontext.setAttribute("synomex.editjsMap", editjsMap );
			}
		}

		//This Method invokes the BodyTag and calls doAfterBody
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * this method is called after the JSP has been parsed and the tag body 
	 * is evauated. this method will call the method for the apporopriate
	 * output type (Applet, DHTML, textarea)
	 */
	public int doAfterBody() throws JspException{
		try{
		   // Exactly one writer runs per tag, chosen by the flags set in doStartTag.
		   if(displayDHTML ){
				outputDHTML(getBodyContent());
	   	   }else if(displayApplet){
		       outputApplet(getBodyContent());
		   }else{
		       outputTextArea(getBodyContent());
		   }
		   // SKIP_BODY ends body evaluation after one pass; the body was already captured in the
		   // BodyContent passed to the writer.
		   return SKIP_BODY;
		}catch(java.io.IOException e){
			throw new JspException(e.getMessage());			
		}
	}
	
	/**
	 * Outputs common output for all ouput types. This method is called first before output
	 * from any of the other outputxxx() methods
	 */
	private void outputCommon()throws JspException, IOException{ 
		/*<%-- Here we output the common JavaScript used by all SynoMex versions --%>*/		
		JspWriter o = pageContext.getOut();
		// Writes go to the page writer during doStartTag, so this script comes before the editor
		// markup that doAfterBody writes.
		o.println("\n<!-- synomex v4.0 -->");
		
		o.write("<script language=\"JavaScript\">\n");

		// The shared arrays and the page-level variables are declared only by the first editor;
		// later editors on the page only assign their own index, which relies on this declaration
		// coming first.
		if(ae_num == 1){
			o.write(" var alloweditsource = new Array();\n");
			o.write(" var tabview = new Array();\n");
			o.write(" var ae_fieldname = new Array();\n");
			o.write(" var ae_imagedata = new Array();\n");
			o.write(" var ae_imageurl = new Array();\n");
			o.write(" var ae_defaultfont = new Array();\n");
			o.write(" var ae_baseurl = new Array();\n");
			o.write(" var ae_breakonenter = new Array();\n");
			o.write(" var ae_xhtml = new Array();\n");

			// The first editor's inc value becomes the page-wide JavaScript variable that the
			// editjs.jsp load warning prints.
			o.write(new StringBuffer()
				.append(" var inc ='")
				.append(inc)
				.append("';\n")
				.toString()
			);
			
			o.write(" var uid = new Array();\n");
			o.write(" var quickformatNameArray = new Array();\n");
			o.write(" var ae_stylesheet = new Array();\n");
			o.write(" var fileType = 'jsp';\n");
		}/*<%--// end if --%>*/

		/*<%-- These values can dynamically set per instance --%>*/
		//This variable can be dynamic
		o.write(" var errlevel = 2;\n");		
		// Each per-editor value is stored at index ae_num, e.g. the second editor writes
		// ae_breakonenter[2] = false.
		o.write(new StringBuffer()
			.append(" ae_breakonenter[")
			.append(ae_num)
			.append("] = ")
			.append(breakonenter)
			.append("; \n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" ae_baseurl[")
			.append(ae_num)
			.append("]=\"")
			.append(baseurl)
			.append("\"; \n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" ae_defaultfont[")
			.append(ae_num)
			.append("]=\"")
			.append(defaultfont)
			.append("\"; \n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" tabview[")
			.append(ae_num)
			.append("]=")
			.append(tabview)
			.append("; \n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" alloweditsource[")
			.append(ae_num)
			.append("]=")
			.append(alloweditsource)
			.append("; \n")
			.toString()
		);
	
		/*<%-- note the imagedata is generated using in the doStartTag method based on taglib input attributes --%>*/
		String imagedata = new StringBuffer()
			.append(upload)
			.append(",")
			.append(imagepath)
			.append(",")
			.append(imageurl)
			.append(",")
			.append(activscan)
			.toString();
			
		//encrypt the image data
		BlowfishEasy bf = new BlowfishEasy(encryptkey);
		// The string "upload,imagepath,imageurl,activscan", e.g. "true,/var/img/,/img/,false", is
		// encrypted with the key resolved in doStartTag and written as ae_imagedata[n]; the
		// session copy from storeImageSettings is unencrypted and has no activscan field.
		String enc = bf.encryptString(imagedata);
		
		o.write(new StringBuffer()
			.append(" ae_imagedata[")
			.append(ae_num)
			.append("] = \"")
			.append(enc)
			.append("\";\n")
			.toString()
		);

		/*<%-- This variable can be dynamic --%>*/
		o.write(new StringBuffer()
			.append(" ae_imageurl[")
			.append(ae_num)
			.append("] = '")
			.append(imageurl)
			.append("';\n")
			.toString()
		);
	
		/*<%-- variables stored in arrays --%>*/
		o.write(new StringBuffer()
			.append(" ae_stylesheet[")
			.append(ae_num)
			.append("] = '")
			.append(stylesheet)
			.append("';\n")
			.toString()
		);
		
		//This variable can change
		o.write(new StringBuffer()			
			.append(" ae_xhtml[")
			.append(ae_num)
			.append("] = ")
			.append(xhtml)
			.append(";\n")
			.toString()
		);
			
		// Creates this editor's row of quickformat names, which the loop below fills.
		o.write(new StringBuffer()
			.append(" quickformatNameArray[")
			.append(ae_num)
			.append("] = new Array();\n")
			.toString()
		);

		// Writes one entry per name with a 0-based index; the default list of sixteen names yields
		// indexes 0 to 15, with "Normal" at 0.
		StringTokenizer st = new StringTokenizer(quickformatnames, ",");
		int idx = 0;
		while(st.hasMoreTokens()){
			String qfname = st.nextToken();
			o.write(new StringBuffer()
				.append("quickformatNameArray[")
				.append(ae_num)
				.append("][")
				.append(idx)
				.append("] = \"")
				.append(qfname)
				.append("\";")
				.toString());
			idx++;
		}
		
		// Closes the settings script, then loads spell.js from inc; this runs for every editor,
		// not only the first.
		o.write("\n</script>\n");
		o.write(new StringBuffer().append("<script language=\"JavaScript\" src=\"")
				.append(inc)
				.append("spellchecker/spell.js\"></script>")
				.toString()
		);
	}//end outputCommon method
	
	/**
	 * handles output the the DHTMLRuntime (normal I.E.  editor)
	 */
	private void outputDHTML(BodyContent body) throws JspException, IOException {
		// Writes to the enclosing writer, not into the body buffer, so the markup reaches the
		// page.
		JspWriter o = body.getEnclosingWriter();

		// The script includes, the load warning and the button styles are page-wide, so only the
		// first editor writes them.
		if(ae_num == 1){
			o.write(new StringBuffer()
				.append("<script language=\"JavaScript\" src=\"")
				.append(inc)
				.append("dhtmled.js\"></script>\n")
				.toString()
			);
			 
			 // Carries the uid and key that doStartTag registered in the application's editjs map.
			 o.write(new StringBuffer()
			 	.append("<script language=\"JavaScript\" id=\"clientEventHandlersJS\" src=\"")
			 	.append(inc)
			 	.append("editjs.jsp?uid=")
			 	.append(uid)
			 	.append("&key=")
			 	.append(editjsKey)
			 	.append("\"></script>\n")
			 	.toString()
			 );
			 
			 // errlevel was set to 2 in outputCommon; if it is still 2 after editjs.jsp, the
			 // script prints the load warning and the current inc value.
			 o.write("<script language=\"JavaScript\">\n");
			 o.write("if (errlevel == 2){ \n");
			 o.write("document.write(\"<BR>The file editjs.jsp did not load properly. Make sure the the inc attribute is specified correctly<br>\");");
			 o.write("document.write(\"Current Value: inc=\" + inc + \"<br>\");");
			 o.write("document.write(\"<comment>\");}");
			 o.write("\n </script>");
			
			o.write(new StringBuffer()
				.append("\n <script language=\"javascript\" src=\"")
				.append(inc)
				.append("user.js\"></script> \n")
				.toString()				
			);
			/*<%-- Start DHTML Menu --%>*/
			o.write("<style type=\"text/css\">\n");
			o.write(
				"\n .disabled {filter:mask() mask(color=buttonshadow) dropshadow(offX=1,offY=1,color=buttonhighlight,positive=1);"
				+"width:23;height:22;margin:1px;padding:0px;vertical-align:middle;border-width:0;visibility:visible;}");
			// buttoncolor is inserted into the flat style and the table, row and cell classes so
			// that button borders and backgrounds match.
			o.write(new StringBuffer()
				.append("\n .flat {width:23;height:22;margin:0px;padding:0px;vertical-align:middle;")
				.append("border-width:1px;border-color:").append(buttoncolor).append(";")
				.append("border-style:solid;visibility:visible;}")
				.toString()
			);
			
			o.write("\n .outset {width:23;height:22;margin:0px;padding:0px;vertical-align:middle;"
				+"border:1px solid navy;background-Color:#B9C2DC;}");
			o.write(
				"\n .inset {width:23;height:22;margin:0px;padding:0px;vertical-align:middle;"
				+ "border-width:1px;border-style:inset;visibility:visible;border-color:navy;}");
			o.write(
				"\n .latched {width:23;height:22;margin:0px;padding:0px;vertical-align:middle;"
				+"border-width:1px;border-style:inset;border:1px solid navy;background-color:#B9C2DC;visibility:visible;}");	
			o.write("\n .spc {margin:0;padding:0;vertical-align:middle;}");			
			o.write(new StringBuffer()
				.append("\n TABLE.ae_tableClass {border:").append(border).append("; cursor:default;background-color:")
				.append(buttoncolor)
				.append(";}")
				.toString());				
			o.write(new StringBuffer()
				.append("\n TR.ae_trClass {background-color:").append(buttoncolor).append(";}")
				.toString());
			o.write(new StringBuffer()
				.append("\n TD.ae_tdClass {background-color:").append(buttoncolor).append(";}")
				.toString());
			o.write("\n </style> \n");
		}//end if ae_num == 1

		o.write(new StringBuffer()
			.append("<table bgcolor=\"").append(buttoncolor).append("\"")
			.toString()		
		);
		// The outer table takes the width and height attributes as given, without checking them.
		o.write(new StringBuffer()
			.append(" cellpadding=\"0\" cellspacing=\"0\" width=\"")
			.append(width)
			.append("\" height=\"")
			.append(height)
			.append("\"")
			.toString()			
		);
		o.write(" ondragstart=\"window.event.returnValue=false;\"");
		o.write(" onselectstart=\"window.event.returnValue=false;\"");
		o.write(" class=\"ae_tableClass\">");
		o.write("\n <tr class=\"ae_trClass\">");
		o.write(" \n <td valign=\"bottom\" colspan=\"2\" class=\"ae_tdClass\">");

		// The hidden iframe has the fixed id frame1, so only one is written per page.
		if(ae_num == 1){			
			o.write(new StringBuffer()
				.append("\n <iframe id=\"frame1\" src=\"")
				.append(inc)
				.append("blank.html\" style=\"position:absolute; visibility:hidden; width:10; height:10; z-index:2;\" vspace=0 hspace=0 marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\"></iframe>")
				.toString()
			);
		}

		/*<%-- Here we generate the Toolbar to be displayed for this instance --%>*/
		o.write("\n <table cellspacing=2 cellpadding=0 border=0>");
		o.write("<tr valign=\"middle\">");
		o.write(new StringBuffer()
		.append("<td width=10 background=\"")
		.append(inc)
		.append("images/toolbar.gif\">")
		.append("<img src=\" ")
		.append(inc)
		.append("images/spacer.gif \" width=\"1\" height=\"24\" alt=\"\"></td>")
		.toString()
		);
		// The span ae_tbar<n> catches mouse events from all of its toolbar images and passes the
		// source element to the ae_m_* handlers.
		o.write(new StringBuffer()
			.append("<td><span id=\"ae_tbar")
			.append(ae_num)
			.append("\"")
			.toString()
		);
		o.write(" onmouseover=\"ae_m_over(window.event.srcElement);\"");
		o.write(" onmousedown=\"ae_m_down(window.event.srcElement);\"");
		o.write(" onmouseup=\"ae_m_up(window.event.srcElement);\"");
		o.write(" onmouseout=\"ae_m_out(window.event.srcElement);\"");
		o.write(" ondragstart=\"window.event.returnValue=false;\"");
		o.write(" onselectstart=\"window.event.returnValue=false;\">");

		o.write("\n <nobr>");
		// Tokens are trimmed, so "bold, italic" works. They are matched in this order: spacer,
		// line break, the four drop-downs, stock buttons, then custom buttons.
		StringTokenizer st = new StringTokenizer(toolbar,",");
		while(st.hasMoreTokens()){
			String btn = st.nextToken().trim();
			if(btn.equals("|")){
				/*<%-- Make a button spacer --%>*/
				o.write(new StringBuffer()
				.append("<img src=\"")
				.append(inc)
				.append("images/space.gif\" class=\"spc\"><wbr>")
				.toString()
				);
			}else if (btn.equals("||")){
				o.write("<br>");
			}else if (btn.equals("quickfont")){
				o.write(new StringBuffer()
					.append("<img src=\"")
					.append(inc)
					.append("images/spacer.gif\" width=\"1\" height=\"24\" style=\"vertical-align:middle;\">")
					.toString()					
				);
				o.write(new StringBuffer()
					.append("\n <select size=\"1\" id=\"oQuickFont")
					.append(ae_num)
					.append("\" style=\"width:120px;font:8pt Verdana;vertical-align:middle;\" onchange=\"ae_quickfont(")
					.append(ae_num)
					.append(");\">")
					.toString()
				);					
				StringTokenizer quickfontsList = new StringTokenizer(quickfonts, ",");
				while(quickfontsList.hasMoreTokens()){
					String fontName = quickfontsList.nextToken();
						o.write(new StringBuffer()
							.append("\n <option name=\"")
							.append(fontName)
							.append("\" value=\"")
							.append(fontName)
							.append("\">")
							.append(fontName)
							.toString()
						);	
				}
				o.write("\n </select>");
				
			}else if (btn.equals("quickformat")) {
				o.write(new StringBuffer()
				.append("<img src=\"")
				.append(inc)
				.append("images/spacer.gif\" width=\"1\" height=\"24\" style=\"vertical-align:middle;\">")
				.toString()
				);					
				o.write(new StringBuffer()
					.append("\n <select size=\"1\" id=\"oQuickFormat")
					.append(ae_num)
					.append("\" style=\"width:120px;font:8pt Verdana;vertical-align:middle;\" onchange=\"ae_quickformat(")
					.append(ae_num)
					.append(");\">")
					.toString()
				);					
				// The quickformat select is written with no options; this editor's names are in
				// quickformatNameArray, which outputCommon wrote.
				o.write("\n </select>");
					
			}else if (btn.equals("quickfontsize")){
				o.write(new StringBuffer()
					.append("<img src=\"")
					.append(inc)
					.append("images/spacer.gif\" width=\"1\" height=\"24\" style=\"vertical-align:middle;\">")
					.toString()
				);
				o.write(new StringBuffer()
					.append("\n <select size=\"1\" id=\"oQuickFontSize")
					.append(ae_num)
					.append("\" style=\"width:40px;font:8pt Verdana;vertical-align:middle;\" onchange=\"ae_quickfontsize(")
					.append(ae_num)
					.append(");\">")
					.toString()	
				);					
				// The option values are the size levels 1 to 7, shown as the point labels 8 to 36.
				o.write("\n <option name=\"ae_fs1\" value=1>8");
				o.write("\n <option name=\"ae_fs2\" value=2>10");
				o.write("\n <option name=\"ae_fs3\" value=3>12");
				o.write("\n <option name=\"ae_fs4\" value=4>14");
				o.write("\n <option name=\"ae_fs5\" value=5>18");
				o.write("\n <option name=\"ae_fs6\" value=6>24");
				o.write("\n <option name=\"ae_fs7\" value=7>36");
				o.write("\n </select>");
				
			}else if (btn.equals("quickstyles")){
				o.write(new StringBuffer()
					.append("<img src=\"")
					.append(inc)
					.append("images/spacer.gif\" width=\"1\" height=\"24\" style=\"vertical-align:middle;\">")
					.toString()
				);				
				o.write(new StringBuffer()
					.append("\n <select size=\"1\" id=\"oQuickStyle")
					.append(ae_num)
					.append("\" style=\"width:120px;font:8pt Verdana;vertical-align:middle;\" onchange=\"ae_quickstyle(")
					.append(ae_num)
					.append(");\">")
					.toString()
				);					
				// The first option, with value none, serves as the list's caption.
				o.write(" <option name=\"none\" value=\"none\">Styles</option>");
				
				StringTokenizer quickstyleList = new StringTokenizer(quickstyles, ",");
				StringTokenizer styleNames = new StringTokenizer(quickstylenames, ",");
				
				// Labels are paired by position, e.g. quickstyles "a,b,c" with quickstylenames
				// "A,B" gives options labelled A, B and c.
				while(quickstyleList.hasMoreTokens()){
					String style = quickstyleList.nextToken();
					String stylename = style;
					
					if(styleNames.hasMoreTokens()){
						stylename = styleNames.nextToken();
					}
					
					o.write(new StringBuffer()
						.append("\n <option name=\"")
						.append(style)
						.append("\" value=\"")
						.append(style)
						.append("\">")
						.append(stylename)
						.toString()
					);	
				}
				o.write("\n </select>");

			}else if (ae_stockbtns.containsKey(btn)){
				if(ae_stockbtns.get(btn) != ""){
					// After the split, btnarray[0] is the command id written as cid, [1] the alt
					// text, [2] the status text and [3] the image path relative to inc.
					String btnlist = (String) ae_stockbtns.get(btn);
					StringTokenizer btnst = new StringTokenizer(btnlist,",");
					String[] btnarray= new String[4];
					int i=0;
					while(btnst.hasMoreTokens()){
						btnarray[i] = btnst.nextToken();
						i++;
					}
	
					// The table button is two images, the main ae_tbtn<n> and the narrow drop-down
					// ae_tdrop<n>; each one's hover handlers target the other, so hovering either
					// changes both.
					if(btn.equals("table")){
						o.write(new StringBuffer()
						.append("<img alt=\"")
						.append(btnarray[1])
						.append("\" \n")
						.toString()
						);						
						o.write(new StringBuffer()
						.append(" status=\"")
						.append(btnarray[2])
						.append("\" \n")
						.toString()
						);
						
						o.write(new StringBuffer()
							.append(" onclick=\"ae_onCommand(null,")
							.append(ae_num)
							.append(")\" \n")
							.toString()
						);						
						o.write(new StringBuffer()
							.append(" name=\"ae_tbtn")
							.append(ae_num)
							.append("\"")
							.toString()
						);
						o.write(" onDragStart=\"return false\"");
						o.write(new StringBuffer()
							.append(" onmouseover=\"ae_m_over(ae_tdrop")
							.append(ae_num)
							.append(");\"")
							.toString()
						);
						o.write(new StringBuffer()
							.append(" onmouseout=\"ae_m_out(ae_tdrop")
							.append(ae_num)
							.append(");\"")
							.toString()
						);							
						o.write(new StringBuffer()
							.append(" src=\"")
							.append(inc)
							.append(btnarray[3])
							.append("\" \n")
							.toString()
						);						
						o.write(new StringBuffer()
							.append(" type=\"btn\" class=\"flat\" cid=\"")
							.append(btnarray[0])
							.append("\">")
							.toString()
						);			
						o.write("<img alt=\"Quick Table\"");	
						o.write(new StringBuffer()
							.append(" onclick=\"onTable(")
							.append(ae_num)
							.append(")\"")
							.toString()
						);	
						o.write(" onDragStart=\"return false\"");
						o.write(new StringBuffer()
							.append(" onmouseover=\"ae_m_over(ae_tbtn")
							.append(ae_num)
							.append(");\"")
							.toString()
						);
						o.write(new StringBuffer()
							.append(" onmouseout=\"ae_m_out(ae_tbtn")
							.append(ae_num)
							.append(");\"")
							.toString()); 
						o.write(new StringBuffer()
							.append(" name=\"ae_tdrop")
							.append(ae_num)
							.append("\" status=\"Insert a table\"")
							.toString()
						); 
						o.write(new StringBuffer()
							.append(" src=\"")
							.append(inc)
							.append("images/tbdown.gif\" type=\"btn\" class=\"flat\" style=\"width:9;\" cid=\"5022\">")
							.toString()
						);
					
					}else if(btn.equals("image")){
						// image is false when validateAttributes found neither imagepath nor
						// imageurl, and then the insert-image button is left out entirely.
						if (image){							
							o.write("<img \n");	
							o.write(new StringBuffer()
								.append(" alt=\"")
								.append(btnarray[1])
								.append("\"")
								.toString()
							);				
							o.write(new StringBuffer()
								.append(" onclick=\"ae_onCommand(null,")
								.append(ae_num)
								.append(")\"")
								.toString()
							);							
							o.write(new StringBuffer()
								.append(" src=\"")
								.append(inc)
								.append(btnarray[3])
								.append("\"")
								.toString()
							);	
							o.write(new StringBuffer()
								.append(" type=\"btn\" class=\"flat\" cid=\"")
								.append(btnarray[0])
								.append("\">")
								.toString()
							);								
						}
					}else{
						o.write("<img \n");
						o.write(new StringBuffer()
							.append(" alt=\"")
							.append(btnarray[1])
							.append("\"")
							.toString()
						);		
						o.write(new StringBuffer()
							.append(" onclick=\"ae_onCommand(null,")
							.append(ae_num)
							.append(")\"")
							.toString()
						);								
						o.write(new StringBuffer()
							.append(" src=\"")
							.append(inc)
							.append(btnarray[3])
							.append("\"")
							.toString()
						);			
						o.write(new StringBuffer()
							.append(" type=\"btn\" class=\"flat\" cid=\"")
							.append(btnarray[0])
							.append("\">")
							.toString()
						);							
					}
				}
			}else{
				/*create list of user defined custom buttons*/
				
					o.write("<img type=\"btn\" class=\"flat\" ");
					// A custom token is used as the alt text, the status text and the
					// ae_customExec argument, and names its image, e.g. "save" calls
					// ae_customExec('save', n) and shows images/custom/save.gif.
					o.write(new StringBuffer()
						.append(" alt=\"")
						.append(btn)
						.append("\"")
						.toString()
					);										
					o.write(new StringBuffer()
						.append(" status=\"")
						.append(btn)
						.append("\"")
						.toString()
					);					
					o.write(new StringBuffer()
						.append(" onclick=\"ae_customExec('")
						.append(btn)
						.append("', ")
						.append(ae_num)
						.append(")\"")
						.toString()
					);					
					o.write(new StringBuffer()
						.append("src=\"")
						.append(inc)
						.append("images/custom/")
						.append(btn)
						.append(".gif\">")
						.toString()
					);					
				
			}
		}
		// Closes the nobr and span opened before the loop; the 1-pixel spacer ends the toolbar
		// cell.
		o.write(new StringBuffer()
			.append("</nobr><br><img src=\"")
			.append(inc)
			.append("images/spacer.gif \" width=1 height=1 alt=\"\"></span></td>")
			.toString()
		);
		
		o.write(" \n</tr></table>");
		
		o.write("\n </td><td class=\"ae_tdClass\">&nbsp;</td></tr>");
		
		/*<%-- This is the main area that makes up the DHTMLRuntime --%>*/
		o.write("\n <tr class=\"ae_trClass\"><td class=\"ae_tdClass\">&nbsp;</td>");
		o.write("\n <td class=\"ae_tdClass\" width=\"100%\" height=\"100%\">");
		
		/*<%-- == == This is the start of the DHTMLSafe control definition === --%>*/			
		o.write("\n <script language=\"JavaScript\">");
		// The object tag is written through document.write; the Java text \\\" becomes \" in the
		// JavaScript string and then a plain quote in the HTML.
		o.write(new StringBuffer()
			.append("\n document.write(\"<object style=\\\"z-index:1;\\\" classid=\\\"clsid:2D360201-FFF5-11d1-8D03-00A0C959BC0A\\\" width=\\\"100%\\\" height=\\\"100%\\\" id=\\\"DHTMLSafe")
			.append(ae_num)
			.append("\\\" ")
			.toString()			
		);

		// A tabindex is added only when the page set one, since -1 means unset.
		if(tabindex != -1){
			o.write(new StringBuffer()
				.append(" tabindex=\\\"")
				.append(tabindex)
				.append("\\\"")
				.toString()
			);
		}

		o.write(" >\");");
		o.write("\n document.write(\"<param name=ScrollbarAppearance value=0>\");");
		o.write("document.write(\"</object>\");\n");
		o.write( "</script>\n");
			
		/*<%-- == These handle the DHTMLSafe Events ================= --%>*/			
		o.write(new StringBuffer()
			.append("\n<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"ShowContextMenu\">")
			.toString()
		);
			
		// Each FOR/EVENT script binds one event of DHTMLSafe<n> and passes ae_num, so the shared
		// handlers know which editor fired.
		o.write(new StringBuffer()
			.append("return ShowMenu(")
			.append(ae_num)
			.append(");")
			.toString()
		);		
		o.write("</script>\n");		
									
		/*<%--// OnKeyPress Event --%>*/
		o.write(new StringBuffer()
			.append("<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"onkeypress\">")
			.toString()
		);
		o.write(new StringBuffer()
			.append("return ae_onkeypress(")
			.append(ae_num)
			.append(");")
			.toString()
		);
		o.write("</script> \n");
						
		/*<%--// OnMouseDown Event --%>*/			
		o.write(new StringBuffer()
			.append("<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"onmousedown\">")
			.toString()
		);
		o.write(new StringBuffer()
			.append("return ae_onmousedown(")
			.append(ae_num)
			.append(");")
			.toString()
		);
		o.write("</script> \n");

		/*<%--// OnClick Event --%>*/
		o.write(new StringBuffer()
			.append("<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"onclick\">")
			.toString()
		);
		o.write(new StringBuffer()
			.append("return ae_onclick(")
			.append(ae_num)
			.append(");")
			.toString()
		);
		o.write("</script> \n");
						
		/*<%--// OnDisplayChanged Event --%>*/		
		o.write(new StringBuffer()
			.append("<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"DisplayChanged\">")
			.toString()
		);
		o.write(new StringBuffer()
			.append("return ae_ondisplaychange(")
			.append(ae_num)
			.append(");")
			.toString()
		);
		o.write("</script> \n");
						
		/*<%--// OnContextMenuAction Event --%>*/		
		o.write(new StringBuffer()
			.append("<script LANGUAGE=\"javascript\" FOR=\"DHTMLSafe")
			.append(ae_num)
			.append("\" EVENT=\"ContextMenuAction(itemIndex)\">")
			.toString()
		);
		// The context menu action passes only the chosen item index, not ae_num.
		o.write("return ae_onmenuaction(itemIndex);");			
		o.write("</script>\n");

		o.write("</td> \n <td class=\"ae_tdClass\">&nbsp;</td> \n</tr> \n");
			
		/*<%-- This section disps the footer with tab editor and copyright --%>*/	
		o.write("<tr class=\"ae_trClass\"> \n<td colspan=\"3\" class=\"ae_tdClass\"> \n<table cellspacing=0 cellpadding=0 border=0 width=\"100%\"> \n<tr> \n");
		
		o.write(new StringBuffer()
			.append("<td><img src=\"")
			.append(inc)
			.append("images/spacer.gif\" width=\"20\" height=\"1\">")
			.toString()
			);
		// With tabview on, the Normal and HTML tab images call ae_editsourceinline with false and
		// true respectively.
		if(tabview){					
			o.write(new StringBuffer()
				.append("<img src=\"")
				.append(inc)
				.append("images/normaltabon.gif\" ")
				.append("width=\"49\" height=\"11\" border=\"0\" ")
				.append("alt=\"\" name=\"normaltab")
				.append(ae_num)
				.append("\" ")
				.append("onclick=\"ae_editsourceinline(")
				.append(ae_num)
				.append(", false)\">")
				.toString()
			);
					
			o.write(new StringBuffer()
				.append("<img src=\"")
				.append(inc)
				.append("images/htmltaboff.gif\" ")
				.append("width=\"41\" height=\"11\" border=\"0\" ")
				.append("alt=\"\" name=\"htmltab")
				.append(ae_num)
				.append("\" ")
				.append("onclick=\"ae_editsourceinline(")
				.append(ae_num)
				.append(", true)\">")
				.toString()
			);
			
		}
			 
		o.write("</td> \n<td align=\"right\"> \n");
			
			o.write("<a href=\"javascript:ae_about()\" style=\"text-decoration:none;color:gray;\"> \n"
				+"<span style=\"font-family:Arial;font-size:10px;\"> \nSynoMex &copy; 1999-2004&nbsp; \n"
				+"</span>\n</a>\n</td>\n");
				
			o.write("</tr> \n</table> \n</td> \n</tr> \n</table> \n");
			
			// The hidden textarea carries the form field name and the escaped body as the initial
			// content; ae_initialize(n) follows it so that the textarea already exists when the
			// call runs.
			o.write(new StringBuffer()
			.append("<textarea style=\"position:absolute; visibility:hidden;\" tabindex=\"1000\" id=\"ae_tx_content")
			.append(ae_num)
			.append("\" name=\"")
			.append(name)
			.append("\">")
			.append(escapeTextareaContent(body.getString()))
			.append("</textarea>")
			.append("<script>ae_initialize(")
			.append(ae_num)
			.append(");</script>")
			.toString()
			);
	}//end outputDHTML method

		
	/**
	 * Writes the applet editor: an IE object element or a plain applet element built by
	 * document.write, the params, a hidden textarea with the content and a txtLoad call.
	 */
	private void outputApplet(BodyContent body) throws JspException, IOException {
	    JspWriter o = body.getEnclosingWriter();
		// applet.js is loaded only by the first editor on the request.
		if(ae_num == 1){		
			o.write(new StringBuffer()
				.append("<script language=\"JavaScript\" src=\"")
				.append(inc)
				.append("applet/applet.js\"></script>")
				.toString()
			);
		}
		
		o.write("<script>\n");
		// Per-editor entries keyed by ae_num: the field name and a loaded flag that starts as
		// false.
		o.write(new StringBuffer()
			.append("aeNames[")
			.append(ae_num)
			.append("] = \"")
			.append(name)
			.append("\";\n")
			.toString()
		);
		
		o.write(	new StringBuffer()
			.append("frmLoaded[")
			.append(ae_num)
			.append("] = false;\n")
			.toString()
		);
	
		
		// On IE the applet is embedded through an object element with a Java plug-in codebase;
		// other browsers get an applet element whose archive, code and codebase (inc + "applet/")
		// are attributes.
		if(isIE){
			o.write(new StringBuffer()
				.append("document.write(\"<object classid=\\\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\\\" ")
				.append("codebase=\\\"http://java.sun.com/products/plugin/autodl/jinstall-1_4_0-win.cab#version=1,4,0,0\\\" ")
				.append("id=\\\"aeApplet")
				.append(ae_num)
				.append("\\\" name=\\\"aeApplet")
				.append(ae_num)
				.append("\\\" ")
				.append("width=\\\"")
				.append(width)
				.append("\\\" ")
				.append("height=\\\"")
				.append(height)
				.append("\\\"")
				.append(">\");\n")				
				.toString()
			);
		}else{
			o.write(new StringBuffer()
				.append("document.write(\"<applet archive=\\\"aeApplet.jar\\\" ")
				.append("code=\\\"synomex.SynoMexApplet\\\" ")
				.append("mayscript=\\\"true\\\" ")
				.append("scriptable=\\\"true\\\" ")
				.append("id=\\\"aeApplet")
				.append(ae_num)
				.append("\\\" name=\\\"aeApplet")
				.append(ae_num)
				.append("\\\" ")
				.append("width=\\\"")
				.append(width)
				.append("\\\" ")
				.append("height=\\\"")
				.append(height)
				.append("\\\" ")
				.append("codebase=\\\"")
				.append(inc)
				.append("applet/\\\">\");\n")
				.toString()
			);
		}
		
		// The params repeat archive, code and codebase, since the IE object element has no such
		// attributes of its own.
		o.write(" document.write(\"<param name=\\\"mayscript\\\" value=\\\"true\\\">\");\n");
		o.write(" document.write(\"<param name=\\\"scriptable\\\" value=\\\"true\\\">\");\n");
		o.write(" document.write(\"<param name=\\\"code\\\" value=\\\"synomex.SynoMexApplet\\\">\");\n");
		o.write(" document.write(\"<param name=\\\"archive\\\" value=\\\"aeApplet.jar\\\">\");\n");
		o.write(" document.write(\"<param name=\\\"type\\\" value=\\\"application/x-java-applet;jpi-version=1.3\\\">\");\n");
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"codebase\\\" value=\\\"")
			.append(inc)
			.append("applet/\\\">\");\n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"instance\\\" value=\\\"")
			.append(ae_num)
			.append("\\\">\");\n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"images\\\" value=\\\"")
			.append(image)
			.append("\\\">\");\n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"showhtml\\\" value=\\\"")
			.append(tabview)
			.append("\\\">\");\n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"baseurl\\\" value=\\\"")
			.append(baseurl)
			.append("\\\">\");\n")
			.toString()
		);
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"toolbars\\\" value=\\\"")
			.append(toolbar)
			.append("\\\">\");\n")
			.toString()
		);
		// The license value is the comma-joined list that setAppletlicense built up.
		o.write(new StringBuffer()
			.append(" document.write(\"<param name=\\\"license\\\" value=\\\"")
			.append(appletlicense)
			.append("\\\">\");\n")
			.toString()
		);	
		
		if(isIE){
			o.write("document.write(\"</object>\");");
		}else{ 
			o.write("document.write(\"</applet>\");");
		}
		o.write("</script>\n");
		// The textarea comes before txtLoad(n) so that the script finds it already in the page.
		o.write(new StringBuffer()
			.append("<textarea name=\"")
			.append(name)
			.append("\" id=\"ae_tx_content")
			.append(ae_num)
			.append("\" style=\"position:absolute; visibility:hidden;\">")
			.append(escapeTextareaContent(body.getString()))
			.append("</textarea>")
			.toString()
		);
		o.write(new StringBuffer()
			.append("<script>txtLoad(")
			.append(ae_num)
			.append(");</script>")
			.toString()
		);
		
	}//end outputApplet method
	
	
	/**
	 * Fallback for unsupported browsers. checkPath does not run in this mode, so inc is exactly
	 * what the page gave, and a "/" is written before images.
	 */
	private void outputTextArea(BodyContent body) throws JspException, IOException {
	    JspWriter o = body.getEnclosingWriter();
		o.write(new StringBuffer()
			.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"silver\"><tr><td height=\"20\"><img src=\"")
			.append(inc)
			.append("/images/space.gif\" border=\"0\" align=\"absmiddle\">&nbsp;")
			.append("<a href=\"javascript:alert('You are using an unsupported browser.\n You should use Internet Explorer 4 and up to get all the functionality.')\"><img src=\"")
			.append(inc)
			.append("/images/help.gif\" border=\"0\" align=\"absmiddle\"></a></td>")
			.append("</tr>")
			.toString()
		);
		// The textarea size is fixed at 100 columns and 18 rows, whatever width and height say.
		int cols = 100;
		int rows = 18;
		
		if(width != DEFAULT_WIDTH){
		}
		if(height != DEFAULT_HEIGHT){
		}

		o.write(new StringBuffer()
			.append("<tr><td><textarea name=\"").append(name).append("\" COLS=\"")
			.append(cols)
			.append("\" ROWS=\"")
			.append(rows)
			.append("\">")
			.append(escapeTextareaContent(body.getString()))
			.append("</textarea>").append("</td></tr>")
			.append("</table>")
			.toString()
		);				

	}//end outputTextArea method
	
	/* encodes text so the textarea value holds it exactly as given */
	private static String escapeTextareaContent(String s){
		// A null body gives empty content. Each character is escaped in one pass, so an existing
		// "&amp;" becomes "&amp;amp;" and is shown as typed, e.g. a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;. Single quotes are not changed.
		if(s == null) return "";
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
    

	/* This method is invoked after the tag has ended. It returns
	 * Tag.EVAL_PAGE so that the rest of the page is evaluated
	 */
	public int doEndTag()	{
		// EVAL_PAGE lets the rest of the JSP run after the tag.
		return EVAL_PAGE;
	}
	
	/* This method is used to do all the validation to check whether all
	 * valid attributes have been got the values correctly	 
	 */
	private boolean validateAttributes(){
		// Checks run in order; the first failure writes its message to the page and returns false.
		// If writing the message throws an IOException, that check is passed over and the next one
		// runs.
		if("".equals(name)){
				try{
					this.pageContext.getOut().write("The Required Attribute name was not found in the tag input");
					return false;
				}catch(IOException ex){}
		}
	
		if("".equals(inc)){
		  try{
			this.pageContext.getOut().write("The Required Attribute inc was not found in the tag input");
			return false;
		  }catch(IOException ex){}
		}
	
		// With neither image attribute given, images are turned off and neither is required; with
		// only one given, the other one is reported as missing.
		if("".equals(imagepath) && "".equals(imageurl)){
			image = false;		
		}
		if(image){
			if("".equals(imageurl)){
				try{
					this.pageContext.getOut().write("The Required Attribute imageurl was not found in the tag input");
					return false;
				}catch(IOException ex){}		
			}
			if("".equals(imagepath)){
				try{
					this.pageContext.getOut().write("The Required Attribute imagepath was not found in the tag input");
					return false;
				}catch(IOException ex){}		
			}		
		}
		
		return true;
	}//end validateAttributes method


	/**
	 * Writes a trial-version alert, a stub spell function and a red notice to the page; any
	 * exception while writing is ignored.
	 */
	private void doTrial(){
		try{
			pageContext.getOut().write("<script>\nalert('This is a 30 day trial version of SynoMex.\\n visit www.editor-vendor.example to purchase.');\n");
			pageContext.getOut().write("function spell() { alert('sorry spell checker is not enabled in trail version'); }\n</script>");
			pageContext.getOut().write("<font color=red>This is a trial version of SynoMex</font>");		
		}catch(Exception e){}
	}//end doTrial method


	private void checkPath(){
		// inc must end in "/" because every resource path is appended to it directly, e.g.
		// "editor" becomes "editor/" and gives "editor/dhtmled.js".
		if(inc.endsWith("/") == false)	inc = new StringBuffer(inc).append("/").toString();
				
		if(image){		
			//make paths end in /
			if(imagepath.endsWith("\\")){
				imagepath = imagepath.substring(0, imagepath.length()-1);
			}
			if(imagepath.endsWith("/") == false) imagepath= new StringBuffer(imagepath).append("/").toString();
			
			// After these two steps imageurl always ends in exactly one added "/", e.g. "/img"
			// becomes "/img/" and "/img/" stays the same.
			if(imageurl.endsWith("/")){
				imageurl = new StringBuffer(imageurl.substring(0, imageurl.length()-1))
					.append("/").toString();
			}
			if(imageurl.endsWith("/") == false) imageurl = new StringBuffer(imageurl).append("/").toString();
		}
	}

	/*store the image settings in the session under this tag's uid*/
	private void storeImageSettings(){
		// Stores "upload,imagepath,imageurl", e.g. "true,/var/img/,/img/", in the session under
		// the uid string. This runs after checkPath, so both paths already end in "/".
		String imagedata = new StringBuffer()
			.append(upload)
			.append(",")
			.append(imagepath).append(",")
			.append(imageurl)
			.toString();
		((HttpServletRequest)pageContext.getRequest()).getSession(true).setAttribute(String.valueOf(uid), imagedata);
	}
	
	// Attributes For All versions	
	public void setName(String name){	this.name = name; }
	public void setInc(String inc){	this.inc = inc; }
	public void setImageurl(String imageurl){ this.imageurl = imageurl; }
	public void setImagepath(String imagepath){ this.imagepath = imagepath; }
	public void setBaseurl(String baseurl){ this.baseurl = baseurl; }		
	/**
	 * Sets both the working flag and the saved page value that doStartTag restores from.
	 */
	public void setImage(boolean image){ this.image = this.imageAttribute = image;}	
	public void setToolbar(String toolbar){ this.toolbar= toolbar; }
	public void setTabview(boolean tabview){ this.tabview= tabview; }
	public void setUpload(boolean upload){ this.upload= upload; }
	public void setAlloweditsource(boolean alloweditsource){ this.alloweditsource= alloweditsource; }
	public void setBorder(String border){this.border = border; }
	public void setHeight(String height){ this.height = height; }
	public void setWidth(String width){ this.width = width; }
	public void setButtoncolor(String buttoncolor){ this.buttoncolor = buttoncolor;	}
	public void setBreakonenter(boolean breakonenter){ this.breakonenter = breakonenter;	}
	public void setDefaultfont(String defaultfont){ this.defaultfont = defaultfont;	}
	public void setQuickfonts(String quickfonts){ this.quickfonts = quickfonts;	}
	public void setQuickstyles(String quickstyles){ this.quickstyles = quickstyles;	}
	public void setQuickstylenames(String quickstylenames){ this.quickstylenames = quickstylenames;	}
	/**
	 * A non-null key here also replaces the application-wide key in doStartTag.
	 */
	public void setEncryptkey(String encryptkey){ this.encryptkey = encryptkey;	}
	public void setQuickformatnames(String quickformatnames) {this.quickformatnames = quickformatnames;}
	public void setApplet(String applet){ this.applet = applet; }
	public void setStylesheet(String stylesheet) {this.stylesheet = stylesheet;}
	
	//SynoMex Pro Properties
	public void setActivscan(boolean activscan){ this.activscan= activscan; }
	/**
	 * Appends instead of replacing, e.g. two calls with X and Y add ",X,Y" to the starting value.
	 */
	public void setAppletlicense(String appletlicense) {this.appletlicense =  new StringBuffer().append(this.appletlicense).append(",").append(appletlicense).toString();}	
	public void setXhtml(boolean xhtml) {this.xhtml = xhtml;}	
	/**
	 * Any value other than -1 is written as the tabindex of the DHTMLSafe object.
	 */
	public void setTabindex(int tabindex) {this.tabindex = tabindex;}
}
