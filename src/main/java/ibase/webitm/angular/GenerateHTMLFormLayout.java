/*
 * Generates the Angular component markup for one transaction form from that form's XML layout
 * metadata. setLocaleLabels must run first: it records the object name and form numbers, loads the
 * metadata XML (through the Infinispan cache when the static lookup succeeded) and parses it into
 * doc. getHeaderHTML and getDetailHTML then read column types and key flags from doc. They place
 * every GroupBox, TextObject and ColumnObject into a grid keyed by row Y and then column X. They
 * walk that grid to emit either group-box panels of input widgets or a detail table with one
 * header cell per label and one data cell per column. buildHTMLandCSSFile wraps such markup in the
 * page frame and writes the component HTML and CSS files.
 */
package ibase.webitm.angular;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.I18NMetadataObject;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance carries the state of one generation run: form numbers, the parsed document, lookup
 * maps and the layout grid. Generation methods read what earlier calls left behind, so the order
 * is setLocaleLabels, then getHeaderHTML or getDetailHTML, then buildHTMLandCSSFile with the
 * markup they returned.
 */
public class GenerateHTMLFormLayout extends BuildAngularLayout { 

	/**
	 * Only used as context for logging and for the transaction database lookup. The no-argument
	 * constructor leaves this empty bean in place.
	 */
	UserInfoBean userInfo =new UserInfoBean();
	/**
	 * Layout grid. The outer key is a row Y after snapping by updateYCord, and the inner key is an
	 * X position, bumped by one on collision. Because both levels are TreeMaps, iteration visits
	 * rows top to bottom and, within a row, objects left to right. parseMetadataObjects replaces
	 * it on every run.
	 */
	TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>> yCoOrdinateMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
	
	/**
	 * Maps a table_column name to "String", "datetime" or "number", as normalised by
	 * setProperties. A name not in the map reads as an empty type after checkNull, which every
	 * branch treats as non-numeric text.
	 */
	HashMap<String, Object> dataTypeMap = new HashMap<String, Object>();
	/**
	 * Maps a column name to the string "true" or "false". Readers pass it through Boolean.valueOf,
	 * so an unknown name yields false rather than failing.
	 */
	HashMap<String, Object> primarykeyMap = new HashMap<String, Object>();

	/**
	 * Form number of the object being generated. The value "1" selects header-form bindings such
	 * as allformValues['col'] and mat-option lists. Any other value binds fields to the current
	 * detail row through detail.col and builds ids from detail.domID.
	 */
	public String objContext = "1";
	public String pageContext = "1";
	public String objName = "";
	/**
	 * Taken from the KEY_FLAG entry of the caller's parameters. For form 1, a value of "M" is the
	 * only case that leaves a primary-key column editable. If the entry is absent, the key check
	 * inside getColElement throws, and that method's catch returns the markup built so far.
	 */
	String keyFlag = "";
	/**
	 * When set to "Y", tab indices other than 0 and 32766 are moved up by 10, so a tab sequence of
	 * 20 becomes 30. It starts empty, so no shift happens unless something assigns it.
	 */
	String scanFlag = "";
	/**
	 * Parsed metadata document. It stays null until setLocaleLabels succeeds, and setProperties,
	 * getOptionString and parseMetadataObjects all read from it.
	 */
	Document doc = null;
	/**
	 * Set when the metadata's first <units> element holds the text "0". X, Y and WIDTH values are
	 * then converted through callWebservice before use instead of being parsed directly.
	 */
	boolean isUnits = false;
	/**
	 * Shared by all instances and created once in the static block. It stays null when caching is
	 * turned off or the lookup fails, and setLocaleLabels checks for null before using the cache.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties = null;
	static InitialContext ctx = null;

	static {
		// Runs once when the class loads. Only a non-zero CACHE_OPT triggers the JNDI lookup of
		// the cache bean. Any failure is logged and swallowed, so class loading still succeeds and
		// metadata is later read straight from disk.
		try {
			if (CommonConstants.CACHE_OPT != 0) {
				
				jndiProperties=new Hashtable();
		        jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
		        ctx =new InitialContext( jndiProperties );			
				infinispanLocalObj = (InfinispanLocal)ctx.lookup("ibase/InfinispanEJB/local");
				
				BaseLogger.log("1", null, null, "GenerateHTMLFormLayout infinispanLocalObj created.....");
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in GenerateHTMLFormLayout static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}
	public GenerateHTMLFormLayout() {

	}

	/**
	 * Keeps the caller's bean so logging inside the layout walkers carries that user's context.
	 */
	public GenerateHTMLFormLayout(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Wraps the generated body markup in the form frame and writes two files: objName +
	 * ".component.html" and objName + ".component.css", the latter a line-by-line copy of the
	 * shared component.css template. objName must already be set by setLocaleLabels, or the names
	 * start with an empty prefix. Any I/O or other exception is swallowed, so a missing template
	 * leaves the HTML written and the CSS not.
	 */
	public void buildHTMLandCSSFile(String htmlData, String formTitle) {
		String defaultCssPath = "";
		String cssTempFileName = "component.css";

		StringBuffer HTML = new StringBuffer();
		StringBuilder htmlPrefix_sb = new StringBuilder();
		StringBuilder htmlSuffix_sb = new StringBuilder();

		try {
			// The outer container id embeds objName. The header bar is rendered only when
			// showHeaderForm is true and transMode is not 'I'.
			htmlPrefix_sb.append("<div id=\"simple-layout-ctr_").append(objName).append("\" class=\"simple-layout-ctr\">\n");
			htmlPrefix_sb.append("<div *ngIf=\"showHeaderForm && transMode != 'I'\" id=\"").append(objName).append("_simple_headerDiv\" class=\"sl-visualHeaderDiv\">\r\n");
			htmlPrefix_sb.append("\t\t<div id=\"").append(objName).append("_simple_headerPnl\" class=\"sl-headerPanel\">\r\n");
			htmlPrefix_sb.append("\t\t\t<div class=\"sl-headerInnerPnl\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t<div class=\"sl-headerContentLeft\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t<div class=\"sl-iconContainer\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t<img [src]=\"objHeaderImg\" style=\"height:24px; width: 24px;\"\r\n");
			// When objHeaderImg fails to load, the browser swaps in the inline PNG data URI given
			// here as a fallback icon.
			htmlPrefix_sb.append("\t\t\t\t\t\t\tonerror=\" this.src= 'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAA+0lEQVR42mNgoBT8//8/FohXQ/FiInA+EDMjGwACk4D4wH/iwD8glkQ3AGT7FSIN+A3EUugGgGyfAMQdBPBEIP4ExDLoBgQQGV5MQPwNiBXQDYgh0gBuaHgJkWUAVL0OugBBA0CBBsS+QFwKVd8CxD5gr0AFIggY4ABV9xCIpwDxDSjfC2ZAERDLY8FiQMwClb8HxOFAPBOIk4H4GhBXggxYCMT3gfgRGn4OxHOBWBFqyRwgroOyFwHxZBAD5kReIBZAw4LQUGcG4gwgfgz1dyMQhwLxHVCYEBvysDB4CsSzgfgulO9DrAGSQOwMxLlQjSVQQ2XIyb3ayHwAjTAUhgoXO44AAAAASUVORK5CYII=' \">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t<div class=\"sl-formTitleWrap\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t<div class=\"sl-formTitle\">").append(formTitle).append("</div>\r\n");
			// The subtitle depends on editFlag: 'A' shows "Adding New", while 'E' and 'V' show the
			// bound pkValues.
			htmlPrefix_sb.append("\t\t\t\t\t\t<div *ngIf=\"editFlag == 'A'\" class=\"sl-formSubTitle\">Adding New</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t<div *ngIf=\"editFlag == 'E' || editFlag == 'V'\" class=\"sl-formSubTitle\">{{pkValues}}</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t<div class=\"sl-headerContentRight\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t<div *ngIf=\"transMode != 'I'\" class=\"sl-saveBtn-ctr\">\r\n");
			// In view mode ('V') the click expression evaluates to false instead of calling
			// afterSaveClick, and disableBtn styles the button as inactive.
			htmlPrefix_sb.append("\t\t\t\t\t\t<div class=\"saveBtn btnShadow\" (click)=\"editFlag == 'V' ? false : afterSaveClick(false)\" [ngClass]=\"{disableBtn : editFlag == 'V'}\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t\t<img src=\"angplugin/assets/images/Done.svg\" style=\"height: 12px; cursor: pointer;\">\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t\t<div class=\"doneCursor\">Save</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t\t</div>\r\n");
			htmlPrefix_sb.append("\t\t</div>\r\n");
			htmlPrefix_sb.append("</div>\r\n");
			// Opens mainContentDiv and formContentDiv. The first two lines of the suffix close
			// them, so htmlData lands inside formContentDiv.
			htmlPrefix_sb.append("<div *ngIf=\"showHeaderForm && allformValues\" [ngClass]=\"{enableHeaderAndDetail : pdfSrc}\" class=\"mainContentDiv\">\n");
			htmlPrefix_sb.append("\t\t<div id=\"formContentDivID\" #resizeElement class=\"formContentDiv\">\n");

			// After closing the content divs, the suffix adds the shared pophelp component and
			// then closes simple-layout-ctr, which the prefix opened first.
			htmlSuffix_sb.append("\t\t</div>\n");
			htmlSuffix_sb.append("\t</div>\n");
			htmlSuffix_sb.append(addPophelpTemplate());
			htmlSuffix_sb.append("</div>\r\n");

			HTML.append(htmlPrefix_sb.toString());
			HTML.append(htmlData);
			HTML.append(htmlSuffix_sb.toString());
			// The ng-templates are appended after the outer container closes, so they sit at the
			// top level of the component template.
			HTML.append(addNgTemplates());

			writeFile(objName +".component.html",HTML.toString());	   

			// The template directory is APPLICATION_CONTEXT when it is set, otherwise
			// ../webapps/ibase relative to the working directory. In both cases
			// angular/component-templates is appended.
			if (CommonConstants.APPLICATION_CONTEXT != null)
			{
				defaultCssPath = CommonConstants.APPLICATION_CONTEXT;
			}
			else
			{
				defaultCssPath = ".." + File.separator 
						+ "webapps" + File.separator + "ibase";
			}
			defaultCssPath += File.separator 
					+ "angular" + File.separator + "component-templates";

			BaseLogger.log("3", userInfo, objName,"Component.CSS file generating ......74 :==>"+defaultCssPath);
			
			File cssFile=new File(defaultCssPath,cssTempFileName);       
			// readLine strips line endings, so the loop appends "\n" after each line to keep the
			// copied stylesheet's line structure.
			BufferedReader in = new BufferedReader(new FileReader(cssFile));
			StringBuffer cssDataBuff = new StringBuffer();
			String cssFileData = "";
			while ((cssFileData = in.readLine()) != null) {
				cssDataBuff.append(cssFileData);
				cssDataBuff.append("\n");
			}
			in.close();
				
			writeFile(objName + ".component.css", cssDataBuff.toString());

		}catch (IOException e) {
		}catch (Exception e){
		}

	}

	/**
	 * Produces the group-box panel markup for a header form. The order matters: setProperties
	 * needs doc, parseMetadataObjects needs the type map that setProperties builds, and
	 * gbPanelFormLayout walks the grid that parseMetadataObjects fills. On any exception the error
	 * is logged, and whatever was appended so far is returned, often only "<div>".
	 */
	public String getHeaderHTML(HashMap<String, Object> paramMap, UserInfoBean userInfo, String formTitle) throws ITMException {
		StringBuffer HTML = new StringBuffer();
		BaseLogger.log("2", userInfo, null, "Creating HeaderHTML file for : objName ["
				+ objName + "] pageContext [" + pageContext + "] objContext [" + objContext + "]");
		String transDB = "";
		try {
			transDB = userInfo.getTransDB();
			// Read before layout because getColElement compares it to "M" when deciding whether a
			// header key column is editable.
			keyFlag = (String) paramMap.get("KEY_FLAG");
			// txtObjTreeMap and groupBoxTreeMap are not reset on this path, so a second call on
			// the same instance still sees labels and panels from the first.
			setProperties();		
			parseMetadataObjects(userInfo);

			HTML.append("<div>");

			HTML.append(gbPanelFormLayout());
			HTML.append("</div>\n");
			BaseLogger.log("2", userInfo, null, "Creating HeaderHTML HTML.toString() :["
					+ HTML.toString() + "]");
						
			return HTML.toString();

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getHeaderHTML :[" + e.getMessage() + "]");
			e.printStackTrace();
		}

		return HTML.toString();
	}

	/**
	 * Produces the detail-table markup: a title bar from getDetailHeader followed by the table
	 * from gbDetailFormLayout. It runs the same setProperties-then-parse sequence as the header
	 * path, but first empties the label and column maps. Exceptions are logged, and the partial
	 * markup is returned.
	 */
	public String getDetailHTML(HashMap<String, Object> paramMap, UserInfoBean userInfo, String formTitle) throws ITMException {
		StringBuffer detailHTML = new StringBuffer();
		BaseLogger.log("2", userInfo, null, "Creating HeaderHTML file for : objName ["
				+ objName + "] pageContext [" + pageContext + "] objContext [" + objContext + "]");
		String transDB = "";
		try {
			transDB = userInfo.getTransDB();
			keyFlag = (String) paramMap.get("KEY_FLAG");
			
			// Clears label texts left from an earlier run so they cannot become header labels or
			// placeholders in this table.
			txtObjTreeMap.clear();
			colObjTreeMap.clear();
			setProperties();		
			parseMetadataObjects(userInfo);
			
			detailHTML.append(getDetailHeader(formTitle));
			
			detailHTML.append(gbDetailFormLayout(userInfo, formTitle));
			
			
			BaseLogger.log("2", userInfo, null, "Creating HeaderHTML HTML.toString() :["
					+ detailHTML.toString() + "]");
						
			return detailHTML.toString();

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getDetailHTML :[" + e.getMessage() + "]");
			e.printStackTrace();
		}

		return detailHTML.toString();
	}

	
	/**
	 * Builds three named ng-templates that the component opens on demand. The first is an
	 * expand/collapse option panel whose clicks pass the codes 'C', 'E', 'CO' and 'EX'. The second
	 * is a tax-details overlay wired to the tax handlers. The third is a feed view of one detail
	 * record. The markup is fixed and does not depend on instance state.
	 */
	private String addNgTemplates() {
		StringBuffer ngTemplates_SB = new StringBuffer();
		
		ngTemplates_SB.append("<ng-template #expandAndCollapseTemp>\n  <div class=\"slidePopupPanel\" id=\"expColpseOptForExtractTemp\"\n    style=\"background-color: #fff; width: 160px; cursor: pointer;\">\n");
		ngTemplates_SB.append("    <span id=\"collapseET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('C')\">\n");
		ngTemplates_SB.append("      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/Collapse.svg\"\n        onerror=\" this.src= 'images/errMenu.png' \">\n");
		ngTemplates_SB.append("      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Collapse</div>\n    </span>\n");
		ngTemplates_SB.append("    <span id=\"expandET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('E')\">\n");
		ngTemplates_SB.append("      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/Expand.svg\"\n        onerror=\" this.src= 'images/errMenu.png' \">\n");
		ngTemplates_SB.append("      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Expand</div>\n    </span>\n");
		ngTemplates_SB.append("    <span id=\"collapseAllET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('CO')\">\n");
		ngTemplates_SB.append("      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/CollapseV.svg\"\n        onerror=\" this.src= 'images/errMenu.png' \">\n");
		ngTemplates_SB.append("      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Collapse all</div>\n    </span>\n");
		ngTemplates_SB.append("    <span id=\"expandAllET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('EX')\">\n");
		ngTemplates_SB.append("      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/ExpandV.svg\"\n        onerror=\" this.src= 'images/errMenu.png' \">\n");
		ngTemplates_SB.append("      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Expand all</div>\n    </span>\n");
		ngTemplates_SB.append("  </div>\n</ng-template>\n");
		ngTemplates_SB.append("<ng-template #taxDetails>\n   <button class=\"popupcloseForTax\" (click)=\"closeTaxOverlay()\">X</button>\n  <div  class=\"taxDetailOverlay test\">\n    <tax-details [popHelpFieldList]=\"popHelpFieldList\" [editFlag]=\"editFlag\" [cuurentValidationRow]=\"cuurentValidationRow\" [formNo] = \"currentFormNo\" [currentRecordDomId] = \"currentDomID\" \n    [allformValues]=\"allformValues\" [taxResponseData]=\"taxResponseData\" [compData]=\"compData\" (closeTax)=\"closeTaxOverlay()\" (taxItemChange)=\"onTaxItemChange($event)\" \n     (openPophelpFromTaxSceen)=\"openPophelpFromChildComponent($event)\" (applyTaxScreen)=\"applyTaxScreen()\"  (callItemchangeFormTax)=\"callItemchangeFormTax($event)\" \n     (setSelectedTextfromTax)=\"setSelectedText($event)\" >\n    </tax-details>\n  </div> \n</ng-template>\n");
		ngTemplates_SB.append("\t<ng-template #BBFeedView>  \n");
		ngTemplates_SB.append("\t\t<bb-feed-view style=\"background-color: white;\" class =\"bubbleBox-no-grad tnc-bubblebox\"\n");
		ngTemplates_SB.append("\t\t\t[feedFormData] = \"currentFeedData\" [feedFormNo] = \"currentFormNumber\" [feedIndex] = \"currentIndexForDetailForm\" [editFlag]=\"editFlag\"\n");  
		ngTemplates_SB.append("\t\t\t(onOpenPophelp)=\"openPophelpFromChildComponent($event)\"\t\t\t(callItemchangeForFeedView)=\"callItemchangeForFeedView($event)\" (onCloseClick)=\"closeFeedViewOverlay($event)\"\r\n");
		ngTemplates_SB.append("\t\t\t[allformValues]=\"allformValues\" [pluginMetadata]=\"pluginMetadata\" [userInfo]=\"userInfo\" [popHelpFieldList] =\"popHelpFieldList\"\n");
		ngTemplates_SB.append("\t\t\t[objectDetails]=\"objectDetails\" (feedFormDataChanged)=\"onFeedFormDataChanged($event)\"  (focusOnFeedView)=\"focusOnFeedView($event)\"\n");
		ngTemplates_SB.append("\t\t\t(blurOnFeedView)=\"blurOnFeedView($event)\" (onDelete) = \"onDelete($event)\" [pophelpDataList] = \"pophelpDataList\" [transMode] = \"transMode\" [arrayOfDateFields] = \"arrayOfDateFields\" [popHelpRef] = \"popHelp\" [primaryKey] =\"false\">\n");
		ngTemplates_SB.append("\t\t</bb-feed-view> \n");
		ngTemplates_SB.append("\t</ng-template>");
		return ngTemplates_SB.toString();
	}
	
	/**
	 * Emits the single bb-open-pophelp component with the template reference #popHelp. Generated
	 * textboxes receive it through [popHelpRef]="popHelp", so this element must be present in
	 * every page built by buildHTMLandCSSFile.
	 */
	private String addPophelpTemplate(){
		StringBuffer pophelpTemp_SB = new StringBuffer(); 
		pophelpTemp_SB.append("<div>\n    <bb-open-pophelp #popHelp (itemChangeValues)=\"onItemChangeFromPophelp($event)\"\n      (valueSelected)=\"selectedValueFromPopHelp($event)\" [compData]=\"compData\" [paramData]=\"allformValues\"\n      [positionObj]=\"positionPopHelp\" [transMode]=\"transMode\" [arrayOfDateFields] = \"arrayOfDateFields\" [isPreventPopHelpItemChange]=\"isPreventPopHelpItemChange\"></bb-open-pophelp>\n  </div>\r\n");
		return pophelpTemp_SB.toString();
	}
	
	/**
	 * Emits an autosuggest element for one column. It renders only when popHelpFieldList contains
	 * the column name or the part of the name before the underscore as returned by
	 * getFieldNameBeforeUnderscore. The id argument becomes the element id, so header and detail
	 * callers pass their own id schemes.
	 */
	private String addSuggestBox(String colName, String id){
		StringBuilder suggestBoxStr = new StringBuilder();
		suggestBoxStr.append(" <bb-autosuggest-transaction #bbAutoSuggest *ngIf=\"popHelpFieldList.includes('").append(colName).append("') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('").append(colName).append("'))\"\n");
		suggestBoxStr.append("\t\t(itemChangeValues)=\"onItemChangeFromSuggestBox($event)\"\n");
		suggestBoxStr.append("\t\t(preventItemChange)=\"onPreventItemChange($event)\" (onChangeValue)=\"setEmitValue($event)\" [compData]=\"compData\" [paramData]=\"detail\" \n");
		suggestBoxStr.append("\t\t[fieldName] =\"'").append(colName).append("'\" id =\"").append(id).append("\" [transMode]=\"transMode\" [arrayOfDateFields] = \"arrayOfDateFields\"></bb-autosuggest-transaction>\n");
	
		return suggestBoxStr.toString();
	}
	
	/**
	 * Walks the grid row by row and left to right, and routes each object by meta type. A Group
	 * opens a new panel keyed by its row. A Text records a label for later columns. A Column is
	 * rendered by getColElement and appended to the most recent panel's GBDATA. Columns met before
	 * any group box are rendered but not kept. Panels are then emitted in ascending row order.
	 * Exceptions are swallowed, returning what was assembled.
	 */
	public String gbPanelFormLayout() {

		StringBuffer headerFormLayout = new StringBuffer();
		BaseLogger.log("3", userInfo, null, "11012023 Inside gbPanelFormLayout");
		try {
			// grpBoxCtr numbers group boxes in visit order, and setGroupBoxPanel treats number 0
			// as the first, expanded panel. gbYCoOrd remembers the row key of the current panel,
			// because columns in later rows must still append to it.
			int grpBoxCtr = 0;
			int gbYCoOrd = 0;
			String currentGrpBox = "";

			Iterator<Integer> yCoOrdinateMapIt  = yCoOrdinateMap.keySet().iterator();
			while (yCoOrdinateMapIt.hasNext()) {
				Integer yCord = yCoOrdinateMapIt.next();
				TreeMap<Integer, I18NMetadataObject> xCoOrdinateMap = yCoOrdinateMap.get(yCord);
				BaseLogger.log("3", userInfo, null, "yCord..."+yCord+"11012023 xCoOrdinateMap["+xCoOrdinateMap+"]");
				if (xCoOrdinateMap != null) {
					Iterator<Integer> xCoOrdinateMapIt = xCoOrdinateMap.keySet().iterator();

					while (xCoOrdinateMapIt.hasNext()) {
						Integer xCord = xCoOrdinateMapIt.next();
						I18NMetadataObject xMetadataObj = xCoOrdinateMap.get(xCord);
						BaseLogger.log("3", userInfo, null, "xCord..."+xCord+"11012023 xMetadataObj["+xMetadataObj+"]");

						// Switching to a new group box means the following columns, even on later
						// rows, belong to it until the next Group object is visited.
						if ("Group".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							gbYCoOrd = yCord;
							currentGrpBox = xMetadataObj.getText();
							setGroupBoxPanel(grpBoxCtr, xMetadataObj, xCord, yCord);
							grpBoxCtr++;
						} else if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							setTextObjectMap(xMetadataObj);
						} else if ("Column".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							
							String fieldData = getColElement(xMetadataObj, xCord, yCord, currentGrpBox);

							
							// The panel's existing GBDATA is read, extended with a newline and the
							// new field, and stored back. The first field's existing data is empty
							// after checkNull, so GBDATA starts with "\n".
							if (!currentGrpBox.equals("")) {
								TreeMap<String, String> groupBoxMap = groupBoxTreeMap.get(gbYCoOrd);
								String groupBoxData = E12GenericUtility.checkNull(groupBoxMap.get("GBDATA"));
								groupBoxData = groupBoxData + "\n" + fieldData;
								
								BaseLogger.log("3", userInfo, null, "16012023 groupBoxData["+groupBoxData+"]");
								
								groupBoxMap.put("GBDATA", groupBoxData);
								groupBoxTreeMap.put(gbYCoOrd, groupBoxMap);
							}
							
						}
					}
				}
			}

			BaseLogger.log("3", userInfo, null, "16012023 groupBoxTreeMap ["+groupBoxTreeMap+"]");
			
			// Output follows groupBoxTreeMap's ascending row keys, which matches the visual
			// top-to-bottom order of the group boxes.
			Set<Integer> groupBoxes = groupBoxTreeMap.keySet();
			for (int groupBox : groupBoxes) {
				TreeMap<String, String> groupBoxMap = groupBoxTreeMap.get(groupBox);
				headerFormLayout.append(groupBoxMap.get("GB-PANEL"));
				headerFormLayout.append(groupBoxMap.get("GBDATA"));

				// These two closing tags match the outer group box div and the content child div
				// that GB-PANEL leaves open.
				headerFormLayout.append("\t</div>\n");			
				headerFormLayout.append("</div>\r\n");
			}

		} catch (Exception e) {
		}
		BaseLogger.log("3", userInfo, null, "16012023 headerFormLayout.toString()["+headerFormLayout.toString()+"]");
		return headerFormLayout.toString();
	}
	
	/**
	 * Builds the title strip above a detail table. A "more" button opens a menu named menu +
	 * objContext, and its "Set Rows Count" entry calls openPopup with the form number. Each form
	 * gets its own menu reference and popup container, keyed by objContext, so several detail
	 * forms on one page do not collide.
	 */
	private String getDetailHeader(String formTitle) {
		StringBuffer getDetHeaderBuffeer = new StringBuffer();
		try {
			getDetHeaderBuffeer.append(" <div class=\"e12GroupBox-2\">\n");
			getDetHeaderBuffeer.append(" <div class=\"detailHeadingExtract detailHeadingTabExtract detailHeadingExtractFeed\" style=\"display: flex;\">\n");
			getDetHeaderBuffeer.append("        <div style=\"float: left; width: 50%;\">\n");
			getDetHeaderBuffeer.append("          <label class=\"datailHeaderLabelExtract\" style=\"transition: none;\">").append(formTitle).append("</label>\n");
			getDetHeaderBuffeer.append("        </div>\n");
			getDetHeaderBuffeer.append("        <div style=\"width: 100%;\">\n");
			getDetHeaderBuffeer.append("            <div style=\"float: right;\">\n");
			getDetHeaderBuffeer.append("                                \n");
			
			
			getDetHeaderBuffeer.append("                <div class=\"showmore-section\">\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t<button mat-icon-button class=\"showmore-button\" (click)=\"showMoreActionBtn()\" [matMenuTriggerFor]=\"menu").append(objContext).append("\">\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t<span class=\"visioniconmore-v icon-more-v\"></span>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t</button>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t<div class=\"actionsDiv enableRow\">\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t<mat-menu #menu").append(objContext).append("=\"matMenu\">\r\n");
			
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t<div class=\"rowCountExtend\">\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t\t<div class=\"rowLabelExtract\"><img\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\tsrc=\"angplugin/assets/images/RowCount.svg\"></div>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t\t<div class=\"setRowCount open-popup\" (click)=\"openPopup(").append(objContext).append(")\">Set Rows\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t\t\tCount</div>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t\t</div>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t</mat-menu>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t</div>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t</div>\r\n");
			
			
			// The row-count component is placed in a hidden container whose id is detail_ +
			// objContext, for example detail_2. It is bound to allformValues and the form number.
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t<div id=\"detail_").append(objContext).append("\" style=\"display: none;\">\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t<bb-set-row-count #bbSetRowCount placeholder=\"Enter the Number of Rows\"\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t[(ngModel)]=\"userInput\" [compData]=\"compData\" [Data]=\"allformValues\"\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t\t\t[formNo]=\"").append(objContext).append("\" [isPopupVisible]=\"true\"></bb-set-row-count>\r\n");
			getDetHeaderBuffeer.append("\t\t\t\t\t\t\t\t</div> ");
			
			getDetHeaderBuffeer.append("            </div>  \n");
			getDetHeaderBuffeer.append("        </div>\n");
			getDetHeaderBuffeer.append("        <mat-menu #menu=\"matMenu\" xPosition=\"before\">\n");
			getDetHeaderBuffeer.append("        </mat-menu>\n");
			getDetHeaderBuffeer.append("        \n");
			getDetHeaderBuffeer.append("      </div> \n");
			
	
				}catch(Exception e){
					BaseLogger.log("0", null, null, "Exception in getDetailHeader ::::::::::[" + e.getMessage() + "]");
					e.printStackTrace();
				}
		return getDetHeaderBuffeer.toString();
		
	}
	
	/**
	 * Renders a detail form as a table. Every Text object becomes a header cell, and every Column
	 * becomes a data cell inside one row template repeated over allformValues['Detail' +
	 * objContext]. Header cells and data cells are matched only by their visit order in the grid.
	 * After the cells come a per-row action menu and an "Add New" button that appears only in edit
	 * or add mode. Exceptions are logged, and the partial table is returned.
	 */
	public String gbDetailFormLayout(UserInfoBean userInfo, String formTitle) {

		StringBuffer detailFormLayout = new StringBuffer();
		StringBuffer detLabelBuffer = new StringBuffer();
		StringBuffer detValueBuffer = new StringBuffer();
		
		detailFormLayout.append(" <div class=\"tableDetailsContainer\" id=\"tableDetails_").append(objContext).append("\">");
		detailFormLayout.append("<div>\n          <div>\n            <table id=\"tableDetail_").append(objContext).append("\" class=\"extractTable addScrollBar\">");
		
		// One tr per record in allformValues['Detail' + objContext]. Its id embeds the record's
		// domID, for example selected_Detail2_RowNo_7, and clicking it reports the form, the loop
		// index and the domID to rowSelected.
		detValueBuffer.append(" <tbody>\n                <tr *ngFor=\"let detail of allformValues['Detail").append(objContext).append("']; let i = index;\"\n");
		detValueBuffer.append("                  [ngClass]=\"{disableRowSelectionOnView : editFlag == 'V'}\" id=\"selected_Detail").append(objContext).append("_RowNo_{{detail.domID}}\"\n");
		detValueBuffer.append("                  (click)=\"rowSelected('Detail").append(objContext).append("', i, detail.domID, false)\" class=\"bckGrndColorForRow\"> \n");		
		
		BaseLogger.log("3", userInfo, null, "11012023 Inside gbDetailFormLayout");
		try {
			detLabelBuffer.append(" <thead class=\"fixHeaderDetailTable\">");
			detLabelBuffer.append("                <tr class=\"stickyHeader bckGrndColorForRow\">\n");
			
			int grpBoxCtr = 0;
			int gbYCoOrd = 0;
			

			Iterator<Integer> yCoOrdinateMapIt  = yCoOrdinateMap.keySet().iterator();
			while (yCoOrdinateMapIt.hasNext()) {
				Integer yCord = yCoOrdinateMapIt.next();
				TreeMap<Integer, I18NMetadataObject> xCoOrdinateMap = yCoOrdinateMap.get(yCord);
				BaseLogger.log("3", userInfo, null, "yCord..."+yCord+"11012023 xCoOrdinateMap["+xCoOrdinateMap+"]");
				if (xCoOrdinateMap != null) {
					Iterator<Integer> xCoOrdinateMapIt = xCoOrdinateMap.keySet().iterator();

					while (xCoOrdinateMapIt.hasNext()) {
						Integer xCord = xCoOrdinateMapIt.next();
						I18NMetadataObject xMetadataObj = xCoOrdinateMap.get(xCord);
						BaseLogger.log("3", userInfo, null, "xCord..."+xCord+"11012023 xMetadataObj["+xMetadataObj+"]");

						String colName = xMetadataObj.getName();
						
						// The header cell id is "Detail" + objContext + "." + name + "_t". The
						// label is also stored so pophelp and autosuggest markup built later can
						// reuse it.
						if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType())) {
														
							String id = "Detail" + objContext + "." + xMetadataObj.getName() + "_t";
							setTextObjectMap(xMetadataObj);
							detLabelBuffer.append(addDetailLabel(xMetadataObj.getText(), xMetadataObj.getWidth(), xMetadataObj.getRequired(), id, colName, xMetadataObj));
						} else if ("Column".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							
							String id = "Detail" + objContext + "." + xMetadataObj.getName() + "_t";
							
							// The grid is flattened, so objects on different metadata rows all
							// become cells of the same table row.
							String fieldData = getDetailColElement(xMetadataObj, xCord, yCord);
							
							detValueBuffer.append(fieldData);							
							// The label map is emptied after every column, so a column only sees
							// labels recorded since the previous column in visit order.
							txtObjTreeMap.clear();
						}
					}
				}
			}
			detLabelBuffer.append("  </tr>\n");
			detLabelBuffer.append("              </thead> \n");
			
			// The action menu goes in the last position of each row, after all field cells, and
			// only then is the row template closed.
			detValueBuffer.append(addActionBtnElement());
			detValueBuffer.append("  </tr>\n");
			detValueBuffer.append("              </tbody> \n");
			detailFormLayout.append(detLabelBuffer.toString());
			detailFormLayout.append(detValueBuffer.toString());
			
			detailFormLayout.append("   </table>\n");	
			detailFormLayout.append("          </div>\n");	
			
			// addDetail receives the detail key and the form number. The button is hidden in view
			// mode because the *ngIf admits only 'E' and 'A'.
			detailFormLayout.append(" <div class=\"add-btn-container\">\r\n  \t\t<button mat-button class=\"addNewItem\" *ngIf=\"editFlag == 'E' || editFlag == 'A'\" (click)=\"addDetail('Detail").append(objContext).append("', '").append(objContext).append("')\" mat-fab>\n");
			detailFormLayout.append("      \t\t<div class=\"addNewButtonTxt\"><mat-icon>add</mat-icon> Add New </div>\r\n");
			detailFormLayout.append("        </button>\r\n");
			detailFormLayout.append("\t\t\t</div>\n");
			detailFormLayout.append("        </div>\n");
			detailFormLayout.append("\t\t\t</div>\n");	
			detailFormLayout.append("      </div> \n");
			
		} catch (Exception e) {
			BaseLogger.log("3", userInfo, null, "16012023 Exception detailFormLayout::::::::::: [" + e.getMessage() + "]");
		}
		BaseLogger.log("3", userInfo, null, "16012023 detailFormLayout.toString()["+detailFormLayout.toString()+"]");
		return detailFormLayout.toString();
	}

	/**
	 * Builds one th for a detail table. Numeric columns get the right-aligned class and no width,
	 * while other columns get the left-aligned class and a min-width taken from the label object's
	 * width. The mandatory marker and the hidden state are written as literal true/false values
	 * into ngClass. Only text before the first colon is shown, so "Quantity:" becomes "Quantity".
	 */
	private String addDetailLabel(String labelName, String minWidth, String required, String id,
			String colName, I18NMetadataObject xMetadataObj) {

		StringBuffer addDetLabelbuff = new StringBuffer();
		StringBuffer style = new StringBuffer();

		style.append("min-width:" + minWidth + "px;");

		boolean isVisible = false;
		try {
			// The visible flag counts as visible only when it is exactly "1", and any other value
			// adds hideCellData.
			isVisible = xMetadataObj.getVisible().equals("1");
			// The lookup uses the label's own name, so the numeric branch is taken only when
			// dataTypeMap holds that exact name as a number column.
			String dataType = (String) dataTypeMap.get(colName);
			BaseLogger.log("3", userInfo, null, "563 DataType DeatilTable" + dataType);
			BaseLogger.log("3", userInfo, null, "564 id DeatilTable" + id);
			BaseLogger.log("3", userInfo, null, "565 colName DeatilTable" + colName);
			if ("number".equalsIgnoreCase(dataType)) {
				BaseLogger.log("3", userInfo, null, "582 DataType DeatilTable::" + labelName);
				if (labelName!= null && labelName.contains(":")){
					addDetLabelbuff.append("<th class=\"rightTableHorizontalRow\" id=\"" + id
							+ "\" [ngClass]=\"{mandatoryRedImgSL :  " + "yes".equalsIgnoreCase(required) + ", hideCellData : " + !isVisible + "}\">"
							+ labelName.toString().substring(0, labelName.indexOf(":")) + "</th> \n");
					BaseLogger.log("3", userInfo, null, "589 addDetLabelbuff::" + addDetLabelbuff);
				}else{
					addDetLabelbuff.append("<th class=\"rightTableHorizontalRow\" id=\"" + id
							+ "\" [ngClass]=\"{mandatoryRedImgSL :  " + "yes".equalsIgnoreCase(required) + ", hideCellData : " + !isVisible + "}\">"
							+ labelName.toString() + "</th> \n");
					BaseLogger.log("3", userInfo, null, "594 addDetLabelbuff::" + addDetLabelbuff);
				}
				BaseLogger.log("3", userInfo, null, "587 addDetLabelbuff::" + addDetLabelbuff);
			} else {
				BaseLogger.log("3", userInfo, null, "585 DataType DeatilTable::" + labelName);
				if (labelName!= null && labelName.contains(":")){
					addDetLabelbuff.append("<th class=\"leftTableHorizontalRow\"" + " id=\"" + id
							+ "\" [ngClass]=\"{mandatoryRedImgSL :  " + "yes".equalsIgnoreCase(required)
							+ ", hideCellData : " + !isVisible + "}\" style=\"" + style.toString()
							+ "\">" + labelName.toString().substring(0, labelName.indexOf(":")) + "</th> \n");
					BaseLogger.log("3", userInfo, null, "604 addDetLabelbuff::" + addDetLabelbuff);
				}else{
					addDetLabelbuff.append("<th class=\"leftTableHorizontalRow\"" + " id=\"" + id
							+ "\" [ngClass]=\"{mandatoryRedImgSL :  " + "yes".equalsIgnoreCase(required)
							+ ", hideCellData : " + !isVisible + "}\" style=\"" + style.toString()
							+ "\">" + labelName.toString() + "</th> \n");
					BaseLogger.log("3", userInfo, null, "609 addDetLabelbuff::" + addDetLabelbuff);
				}
				BaseLogger.log("3", userInfo, null, "591 addDetLabelbuff::" + addDetLabelbuff);
			}

		} catch (Exception e) {
			BaseLogger.log("3", userInfo, null, "16012023 Exception addDetailLabel ::::::::::: [" + e.getMessage() + "]");
		}

		return addDetLabelbuff.toString();
	}

	/**
	 * Maps a text object's name to its display text. Column code looks up colName + "_t", so a
	 * column named cust_code takes its label from a text object named cust_code_t.
	 */
	TreeMap<String, String> txtObjTreeMap = new TreeMap<String, String>();

	private void setTextObjectMap(I18NMetadataObject xMetadataObj) {
		txtObjTreeMap.put(xMetadataObj.getName(), xMetadataObj.getText());
	}

	TreeMap<String, TreeMap<String, String>> colObjTreeMap = new TreeMap<String, TreeMap<String, String>>();

	/**
	 * Renders one header-form field and picks one of four widgets in order. A column with auto
	 * vertical scroll "yes" becomes a bb-textarea. A ddlb becomes a toggle or a mat-select. A date
	 * format becomes a Material datepicker, and anything else becomes a bb-textbox. Each widget
	 * sits in a wrapper div whose class depends on whether a label exists and whether the field is
	 * disabled. Exceptions are logged and the partial markup is returned.
	 */
	private String getColElement(I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd, String currentGrpBox) {

		String elemType = "";
		String caseString = "";
		String requiredString = "";
		String autoVScroll = "";
		String protectString = "";
		String alignStr = "";
		String maskStr = "";
		String format = "";
		String isDDLb = "";
		String colName = "";

		int limit = -1;
		int noOfRows = -1;
		int tabIndex = -1;
		int width = -1;
		boolean isVisible = false;
		boolean isDisabled = false;
		boolean isPrimaryKey = false;

		StringBuffer fieldDataBuffer = new StringBuffer();

		boolean noPlaceholderIsDisable = false;
		boolean noPlaceholderNotDisable = false;
		
		try {

			elemType = xMetadataObj.getEditStyle();
			colName = xMetadataObj.getName();
			limit = xMetadataObj.getLimit();
			caseString = xMetadataObj.getCase();
			requiredString = xMetadataObj.getRequired();
			autoVScroll = xMetadataObj.getAutoScroll();
			protectString = xMetadataObj.getProtect();
			isVisible = xMetadataObj.getVisible().equals("1");
			BaseLogger.log("3", null, null, "Setting isVisible[" + isVisible + "]");
			noOfRows = xMetadataObj.getHeight() / 15;
			String widthStr = xMetadataObj.getWidth();
			width = Integer.parseInt(widthStr);
			alignStr = xMetadataObj.getAlignment();
			maskStr = xMetadataObj.getMask();
			format = xMetadataObj.getFormat();
			String tabIndexStr = xMetadataObj.getTabIndex();
			// The tab index decides more than ordering: 32766 marks a field as disabled for
			// non-key fields, and 0 is left unshifted. Integer.parseInt throws on an empty or
			// non-numeric tab sequence, ending this field's rendering early.
			if ("Y".equalsIgnoreCase(scanFlag) && (Integer.parseInt(tabIndexStr) != 0) && (Integer.parseInt(tabIndexStr) != 32766)) {
				tabIndex = Integer.parseInt(tabIndexStr) + 10;
			} else {
				tabIndex = Integer.parseInt(tabIndexStr);
			}
			// Alignment codes 0 to 3 become LEFT, RIGHT, CENTER and JUSTIFY. Any other value is
			// left unchanged.
			if (alignStr.equals("0")) {
				alignStr = "LEFT";
			} else if (alignStr.equals("1")) {
				alignStr = "RIGHT";
			} else if (alignStr.equals("2")) {
				alignStr = "CENTER";
			} else if (alignStr.equals("3")) {
				alignStr = "JUSTIFY";
			}
		 
			String headerAlign = alignStr;
			// Key status and data type come from the table_column section, matched by column name.
			// A column missing from those maps counts as non-key and untyped.
			isPrimaryKey = Boolean.valueOf((String) primarykeyMap.get(colName));
			String dataType = E12GenericUtility.checkNull((String) dataTypeMap.get(colName));

			
			// Building options fills optionMap for every table column, not only this one, so the
			// ddlb branch below can read this column's entry.
			if (elemType.equalsIgnoreCase("ddlb")) {
				getOptionString(isPrimaryKey, tabIndex);
				isDDLb = "true";			
			}

			String fieldId = "";
			String autoSuggestID = "";
			// For form 1 the id is fixed, for example Detail1.1.item_code. For other forms fieldId
			// is a string fragment that becomes 'Detail2.' + domID + '.item_code' inside bound
			// expressions, while autoSuggestID uses interpolation, so form 2 with domID 5 gives
			// Detail2.5.item_code.
			if (objContext.equalsIgnoreCase("1")) {
				fieldId = "Detail1.1." + colName;
				autoSuggestID = "Detail1.1." + colName;
			} else {
				fieldId = "Detail" + objContext + ".'+(detail.domID)+'." + colName;
				autoSuggestID = "Detail" + objContext + ".{{detail.domID}}."+colName;
			}
			
			String inputId = "";
			// Same scheme as fieldId but with hyphens, for example Detail1-1-item_code, passed to
			// the widgets as their inner input id.
			if (objContext.equalsIgnoreCase("1")) {
				inputId = "Detail1-1-" + colName;
			} else {
				inputId = "Detail" + objContext + "-'+(detail.domID)+'-" + colName;
			}
			
			String textAlign = "number".equalsIgnoreCase(dataType) ? "RIGHT" : "LEFT";
			headerAlign = textAlign;
				
			// Date-like types are refined from the edit mask. A mask starting with hh:mm:ss gives
			// time, a mask containing hh:mm anywhere gives datetime (for example "dd/mm/yy
			// hh:mm"), and any other mask gives date. The refined type is what bb-textbox later
			// receives as dataType.
			if ("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType)
					|| "timestamp".equalsIgnoreCase(dataType)) {
				if (maskStr.toLowerCase().startsWith("hh:mm:ss")) {
					dataType = "time";
				} else if (maskStr.toLowerCase().indexOf("hh:mm") != -1) {
					dataType = "datetime";
				} else {
					dataType = "date";
				}
			}

			// Key columns of the header form stay editable only for manual keys, never for taxtran
			if (objContext.equals("1") && isPrimaryKey) {
				if (keyFlag.equalsIgnoreCase("M") && !objName.equalsIgnoreCase("taxtran")) {

				} else {
					isDisabled = true;
				}
			} else {
				// Outside the header key rule, tab index 32766, after any scan shift, is the only
				// thing that disables a field.
				if (tabIndex == 32766) {
					isDisabled = true;
				} else {
					isDisabled = false;
				}
			}
		
			// Turns the visible flag into an inline display rule that is reused for wrappers and
			// mat-form-field.
			String matStyle = (isVisible == true ? "display:'block';" : "display:'none';");
			BaseLogger.log("3", userInfo, null, "16012023 isDisabled [" + isDisabled + "]");
			
			// Both fragments are built before branching because several widget branches append
			// them. The pophelp fragment also contains the autosuggest element for this column.
			String pophelpDivElement = getPophelpBtnElement(colName, isDisabled, isPrimaryKey, autoSuggestID, false, isDDLb);
			String attributeBuffer = getAttrBuffer(fieldId, colName, isDisabled, isVisible, currentGrpBox, isPrimaryKey);

			BaseLogger.log("3", userInfo, null, "16012023 isVisible [" + isVisible + "]");
			StringBuffer style = new StringBuffer();
			// Picks one wrapper for the text area. With a label the class is mainInputField, plus
			// mainTextArea when enabled. Without a label it is noPlaceholderNotDisable or
			// noPlaceholderIsDisable, and the matching flag is set so the component knows which of
			// these no-label cases applies.
			if (autoVScroll.equalsIgnoreCase("yes")) {
				BaseLogger.log("3", userInfo, null, "16012023 autoVScroll [" + autoVScroll + "]");
								
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"mainInputField mainTextArea\">\n");
				} 
				
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
				} 
				
				if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable mainTextArea\">\n");
					noPlaceholderNotDisable = true;
				} 
				
				if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable mainTextArea\">\n");
					noPlaceholderIsDisable = true;
				} 
			
				
				fieldDataBuffer.append("<bb-textarea #textarea class=\"setFormLayout\"");
			
				// The label text is placed inside single quotes in a binding, so it is passed to
				// the component as a string literal.
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null) {
					fieldDataBuffer.append(" [placeholder]=\"'" + txtObjTreeMap.get(colName + "_t") + "'\" \n");
				} 
				
				if ("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
					fieldDataBuffer.append(" [required] = \"true\"");
				}boolean ddlb=Boolean.parseBoolean(isDDLb);
				
					
				fieldDataBuffer.append(" [uxDesign]=\"'UX3'\"");
				fieldDataBuffer.append(attributeBuffer);				
				fieldDataBuffer.append("(blur)=\"setSelectedText($event,'"+fieldId+"')\"");
				// On change, the column name, its current value, the form number and the metadata
				// case setting are passed to callLocalItemChange.
				fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], " + objContext + ",'" + xMetadataObj.getCase() + "')\"\n");
				fieldDataBuffer.append("[popHelpRef]=\"popHelp\" [drawPophelp]=\"(" + !ddlb +" && (popHelpFieldList.includes('"+ colName + "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))))\" [pophelpDataList]=\"pophelpDataList\"\n");
				fieldDataBuffer.append("[pkValues]=\"pkValues\" [fieldName]=\"'" + colName + "'\" [formNo]=\"" + objContext + "\"\n");
				fieldDataBuffer.append("[compData]=\"compData\" [paramData]=\"currentCompData\" (itemChangeValues)=\"onItemChangeFromSuggestBox($event)\" (preventItemChange)=\"onPreventItemChange($event)\"\n");
				fieldDataBuffer.append("[inputID]=\"'" + inputId + "'\" [noPlaceholderIsDisable] = \""+ noPlaceholderIsDisable 
						+ "\" [noPlaceholderNotDisable] = \"" + noPlaceholderNotDisable + "\"\n");
				fieldDataBuffer.append("(onChangeValue)=\"setEmitValue($event)\" [domID]=\"currentIndexForDetailForm\" (preventPopHelpItemChange)=\"onPreventPopHelpItemChange($event)\"> \n");
				fieldDataBuffer.append("</bb-textarea> \n");
				fieldDataBuffer.append("</div> \n");
			}else if (elemType.equalsIgnoreCase("ddlb")) {
				BaseLogger.log("3", userInfo, null, "16012023 elemType [" + elemType + "]");
				
				// The generated option markup for this column is read as text so it can be checked
				// for Yes/No. If the column has no entry in optionMap, toString throws, and the
				// field renders as empty.
				String tempOptionMapStr = optionMap.get(colName).toString();
				BaseLogger.log("3", userInfo, null, "Print tempOptionMapStr ["+tempOptionMapStr+"]");
				
				// With a label and an enabled field, a badge shows a text icon while the value is
				// empty. Otherwise it shows the value's first two characters in upper case, so
				// "active" shows "AC".
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
					fieldDataBuffer.append("<div class=\"simpleFilterIcon \" id=\"filterIconContainer\">\n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && !allformValues['"+colName+"']\" class=\"optionIcon\"><img src=\"angplugin/assets/images/svg/text_simple.svg\" class=\"stringIcon\"></div> \n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"']\" class=\"optionIcon\">{{allformValues['"+colName+"'].toString().substring(0,2).toUpperCase()}}</div> \n");
					fieldDataBuffer.append("</div> \n");
				} else if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
					// Disabled labelled ddlbs use the disabled badge class. Yes/No lists and other
					// lists differ only in the outer container class.
					if (tempOptionMapStr.contains("Yes") && tempOptionMapStr.contains("No")) {
						if (tempOptionMapStr.contains("Yes") && tempOptionMapStr.contains("No")) {
							fieldDataBuffer.append("<div class=\"disableSimpleFilterIcon \" id=\"filterIconContainer\">\n");
							fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && !allformValues['"+colName+"']\" class=\"disabledOptionIcon\"></div>\n");
							fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"']\" class=\"disabledOptionIcon\">{{allformValues['"+colName+"'].toString().substring(0,2).toUpperCase()}}</div> \n");
							fieldDataBuffer.append("</div> \n");
						}
					} else {
						fieldDataBuffer.append("<div class=\"disabledSelectFilterIcon \" id=\"filterIconContainer\">\n");
						fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && !allformValues['"+colName+"']\" class=\"disabledOptionIcon\"></div>\n");
						fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"']\" class=\"disabledOptionIcon\">{{allformValues['"+colName+"'].toString().substring(0,2).toUpperCase()}}</div> \n");
						fieldDataBuffer.append("</div> \n");
					}
				} else if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable \">\n");
					noPlaceholderNotDisable = true;
				} else if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable \">\n");
					noPlaceholderIsDisable = true;
				}
				
				// A Yes/No option list is drawn as a toggle switch
				if (tempOptionMapStr.contains("Yes") && tempOptionMapStr.contains("No")) {										
					
					// The Yes/No test is a plain substring check on the generated option markup,
					// so it matches whenever both words occur anywhere in values or display texts.
					fieldDataBuffer.append(" <div id = \"" + colName + "_toggle_id\" class = \"mainTableToggle\">\n");
					fieldDataBuffer.append("  <div id = \"" + fieldId + "_t\" class=\"toggleLabel\">" + txtObjTreeMap.get(colName + "_t") + "</div>\n");
					fieldDataBuffer.append("   <div>\n");
					fieldDataBuffer.append("    <label class=\"bb-switch\" style=\"border-radius: 34px\">\n");					
					// The checkbox is disabled in view mode, in edit mode for a key column, or
					// when the field is statically disabled. The two Java booleans are written
					// into the expression as literals.
					fieldDataBuffer.append("     <input id = \"" + fieldId 
													+ "\" [disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" type = \"checkbox\" class = \"textBox1\" class = \"toggleCssforJoinFeed\"\n");
					fieldDataBuffer.append("\t      (click) = \"setSelectedValue('"+colName +"')\" \n");
					fieldDataBuffer.append("\t      name = \""+colName+"_checkBoxName\" \n");
					// The toggle binds to toggleValuesJson[colName + "_toggle"] rather than to
					// allformValues, and the change handler still reports allformValues[colName].
					fieldDataBuffer.append("\t      [(ngModel)]= \"toggleValuesJson['"+colName+"_toggle']\" \n");
					fieldDataBuffer.append("\t      value= \"toggleValuesJson['"+colName+"_toggle']\" \n");

					fieldDataBuffer.append("\t      (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], " 
											+ objContext + ",'" + xMetadataObj.getCase() + "')\">\n");										
					fieldDataBuffer.append("     <div class=\"bb-slider round\"></div>\n");
					fieldDataBuffer.append("    </label>\n");
					fieldDataBuffer.append("   </div>\n");				
					fieldDataBuffer.append(pophelpDivElement);
					fieldDataBuffer.append("  </div>\n");				
					BaseLogger.log("3", userInfo, null, "Print fieldDataBuffer 887["+fieldDataBuffer+"]");
				} else {
					// Lists that are not Yes/No become a mat-select. The label appears only when a
					// text object named colName + "_t" exists, and the options are the mat-option
					// lines stored for this column.
					fieldDataBuffer.append("\n <mat-form-field style=\"" + matStyle + " margin-top: 1px;\"> \n");
					if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null) {
						fieldDataBuffer.append("<mat-label id=\"" + fieldId + "_t" + "\" class=\"lblText\">" + txtObjTreeMap.get(colName + "_t") + "</mat-label> \n");
					}
					
					fieldDataBuffer.append("<mat-select id=\"" + fieldId + "\" primaryKey=\"" + isPrimaryKey 
											+ "\" [disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" \n");
					fieldDataBuffer.append("\t (focus)=\"setSelectedText($event,'"+fieldId+"')\" (blur)=\"setSelectedText($event,'"+fieldId+"')\" \n");
					if ("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
						fieldDataBuffer.append("required = \"true\"");
					}
					fieldDataBuffer.append("\t class=\"selectInputClass\"\n");
					fieldDataBuffer.append("\t (selectionChange)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], " + objContext + 
							 				",'" + xMetadataObj.getCase() + "')\" [(value)]=\"allformValues['" + colName + "']\"> \n");

					fieldDataBuffer.append(optionMap.get(colName));				
					fieldDataBuffer.append("</mat-select> \n");
					fieldDataBuffer.append(pophelpDivElement);
					fieldDataBuffer.append("</mat-form-field> \n");
				}

				// Closes the wrapper div opened by the label/disabled branch at the start of the
				// ddlb case.
				fieldDataBuffer.append("</div> \n");
			} else if ("[shortdate] [time]".equalsIgnoreCase(format) || "dd/mm/yy".equalsIgnoreCase(format)
					|| format.indexOf("[today") > 0) {
				
				// Enabled labelled dates show two badges switched by editFlag. In view mode a
				// disabled date icon or the day and month is shown. Otherwise the active icon or
				// the day and month is shown, using getFirstTwoCharOfDate and getMonthOfDate.
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
					fieldDataBuffer.append("<div *ngIf=\"editFlag == 'V'\" class=\"disableSimpleFilterIcon \" id=\"filterIconContainer\">\n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && !allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\"> \n");
					fieldDataBuffer.append("\t\t<img src=\"angplugin/assets/images/svg/date_disable_simple.svg\" class=\"dateIcon\"> \n");
					fieldDataBuffer.append("\t</div> \n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\">"
																+ "<span class=\"day\">{{getFirstTwoCharOfDate(allformValues['"+colName+"'])}}</span>"
																+ "<span class=\"month\">{{getMonthOfDate(allformValues['"+colName+"'])}}</span>"
															+ "</div> \n");
					fieldDataBuffer.append("</div> \n");
					fieldDataBuffer.append("<div *ngIf=\"editFlag != 'V'\" class=\"simpleFilterIcon \" id=\"filterIconContainer\">\n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && !allformValues['"+colName+"']\" class=\"optionIcon\" id=\""+fieldId+"_Icon\"> \n");
					fieldDataBuffer.append("\t\t<img src=\"angplugin/assets/images/svg/date_simple.svg\" class=\"dateIcon\"> \n");
					fieldDataBuffer.append("\t</div> \n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] \" class=\"optionIcon\" id=\""+fieldId+"_Icon\">"
																+ "<span class=\"day\">{{getFirstTwoCharOfDate(allformValues['"+colName+"'])}}</span>"
																+ "<span class=\"month\">{{getMonthOfDate(allformValues['"+colName+"'])}}</span>"
															+ "</div> \n");
					fieldDataBuffer.append("</div> \n");
				} else if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
					fieldDataBuffer.append("<div *ngIf=\"editFlag == 'V'\" class=\"disableSimpleFilterIcon \" id=\"filterIconContainer\">\n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && !allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\"> \n");
					fieldDataBuffer.append("\t\t<img src=\"angplugin/assets/images/svg/date_disable_simple.svg\" class=\"dateIcon\"> \n");
					fieldDataBuffer.append("\t</div> \n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\">"
																+ "<span class=\"day\">{{getFirstTwoCharOfDate(allformValues['"+colName+"'])}}</span>"
																+ "<span class=\"month\">{{getMonthOfDate(allformValues['"+colName+"'])}}</span>"
															+ "</div> \n");
					fieldDataBuffer.append("</div> \n");
					fieldDataBuffer.append("<div *ngIf=\"editFlag != 'V'\" class=\"disableSimpleFilterIcon \" id=\"filterIconContainer\">\n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && !allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\"> \n");
					fieldDataBuffer.append("\t\t<img src=\"angplugin/assets/images/svg/date_disable_simple.svg\" class=\"dateIcon\"> \n");
					fieldDataBuffer.append("\t</div> \n");
					fieldDataBuffer.append("\t<div *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"']\" class=\"disabledOptionIcon\" id=\""+fieldId+"_Icon\">"
																+ "<span class=\"day\">{{getFirstTwoCharOfDate(allformValues['"+colName+"'])}}</span> "
																+ "<span class=\"month\">{{getMonthOfDate(allformValues['"+colName+"'])}}</span>"
															+ "</div> \n");
					fieldDataBuffer.append("</div> \n");
				} else if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable \">\n");
					noPlaceholderNotDisable = true;
				} else if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable \">\n");
					noPlaceholderIsDisable = true;
				}
				
				
				fieldDataBuffer.append("<mat-form-field class=\"setDateLayout\"> \n");
							
				String formatType = "dateBox";
				// The datepicker's template reference is the column name itself, so the input, the
				// toggle and mat-datepicker are linked by that shared name.
				fieldDataBuffer.append("<input class=\"inputClass\" matInput [matDatepicker]=\"" + colName + "\" ");
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null) {
					fieldDataBuffer.append("placeholder=\"" + txtObjTreeMap.get(colName + "_t") + "\"" + " \n");
				} 
				
				if ("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
					fieldDataBuffer.append("required = \"true\"");
				}
				fieldDataBuffer.append(attributeBuffer);
				fieldDataBuffer.append("\t (blur)=\"setSelectedText($event,'" + fieldId + "')\""
						+ " (dateChange)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], 1)\""
						+ " format=\"" + formatType + "\" >\n");

				// A disabled field keeps its toggle element but hides it with display:none, so the
				// datepicker can no longer be opened from it.
				if (isDisabled == false) {
					fieldDataBuffer.append("<mat-datepicker-toggle matSuffix [for]=\"" + colName + "\"></mat-datepicker-toggle> \n");
				} else {
					StringBuffer newStyle = new StringBuffer();
					newStyle.append("display:none");
					fieldDataBuffer.append("<mat-datepicker-toggle matSuffix [for]=\"" + colName
										   + "\" style=\""+ newStyle.toString() +"\" ></mat-datepicker-toggle> \n");
				}
				
				// The datepicker's own disabled state follows the same view, edit-key and
				// static-disable rule as other inputs.
				fieldDataBuffer.append("<mat-datepicker #" + colName + " [disabled]=\"editFlag == 'V' || (editFlag == 'E' && " 
												+ isPrimaryKey + ") || " + isDisabled + "\" ></mat-datepicker> \n");
				fieldDataBuffer.append(pophelpDivElement);
				fieldDataBuffer.append("</mat-form-field> \n");
				fieldDataBuffer.append("</div> \n");
			
			} else {
				
				String formatType = "general";
				BaseLogger.log("3", userInfo, null, "16012023 else dataType [" + dataType + "]");
				// Only the number type changes the local format and style values. Every other type
				// keeps "general".
				if ("number".equalsIgnoreCase(dataType)) {
					formatType = "number";
					style.append(" text-align: right; max-width: calc(100% - 20px);");
				}
				
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
				}
				
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
				}
				
				if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null && isDisabled == false) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable\" style=\"" + matStyle  + "\">\n");
					noPlaceholderNotDisable = true;
				} 
				
				if (!txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") == null  && isDisabled == true) {
					fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable\" style=\"" + matStyle  + "\">\n");
					noPlaceholderIsDisable = true;
				}

				// The textbox receives the refined dataType, the form number and the ngModel, id
				// and disabled attributes from getAttrBuffer. isSimpleLayout is set to true.
				fieldDataBuffer.append("<bb-textbox #textbox class=\"setFormLayout\"");
				
				if ("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
					fieldDataBuffer.append(" [required] = \"true\"");
				}
				if (txtObjTreeMap.containsKey(colName + "_t") && txtObjTreeMap.get(colName + "_t") != null) {
					fieldDataBuffer.append(" [placeholder] = \"'" + txtObjTreeMap.get(colName + "_t") + "'\" \n");
				} 
				
				fieldDataBuffer.append(" [uxDesign]=\"'UX3'\"");
				fieldDataBuffer.append(attributeBuffer);
				fieldDataBuffer.append(" (blur)=\"setSelectedText($event,'"+fieldId+"')\"");
				fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], " + objContext + ",'" + xMetadataObj.getCase() + "')\"\n");
				// No ddlb test is needed here because ddlb columns took the earlier branch. The
				// pophelp icon depends only on popHelpFieldList.
				fieldDataBuffer.append("[popHelpRef]=\"popHelp\" [drawPophelp]=\"popHelpFieldList.includes('" + colName + "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))\" [pophelpDataList]=\"pophelpDataList\"\n");
				fieldDataBuffer.append("[pkValues]=\"pkValues\" [fieldName]=\"'" + colName + "'\" [dataType]=\"'" + dataType + "'\" [formNo]=\"" + objContext + "\"\n");
				fieldDataBuffer.append("[compData]=\"compData\" [paramData]=\"allformValues\" (itemChangeValues)=\"onItemChangeFromSuggestBox($event)\" (preventItemChange)=\"onPreventItemChange($event)\"\n");
				fieldDataBuffer.append("[inputID]=\"'" + inputId + "'\" [noPlaceholderIsDisable] = \"" + noPlaceholderIsDisable 
										+ "\" [noPlaceholderNotDisable] = \"" + noPlaceholderNotDisable + "\"\n");
				fieldDataBuffer.append("[isSimpleLayout]=\"true\" \n");
				fieldDataBuffer.append("(onChangeValue)=\"setEmitValue($event)\" [domID]=\"currentIndexForDetailForm\" [transMode]=\"transMode\" [arrayOfDateFields] = \"arrayOfDateFields\" (preventPopHelpItemChange)=\"onPreventPopHelpItemChange($event)\"> \n");
				fieldDataBuffer.append("</bb-textbox> \n");	
				fieldDataBuffer.append("</div> \n");
				BaseLogger.log("3", userInfo, null, "16012023 else fieldDataBuffer [" + fieldDataBuffer + "]");
			}

		} catch (Exception e) {
			BaseLogger.log("3", userInfo, null, "16012023 Exception getColElement [" + e.getMessage() + "]");
		}
		BaseLogger.log("3", userInfo, null, "16012023 fieldDataBuffer [" + fieldDataBuffer.toString() + "]");
		return fieldDataBuffer.toString();
	}

	/**
	 * Renders one td of the detail row template. A ddlb becomes a native select, a date format
	 * becomes a datepicker inside a div, and anything else becomes an input of type number or
	 * text. The field is disabled only when its tab index is 32766. Unlike the header path, key
	 * columns are locked only by the editFlag 'E' rule in the bound expressions. Exceptions are
	 * logged and the partial cell is returned.
	 */
	private String getDetailColElement(I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd) {

		String elemType = "";
		String caseString = "";
		String requiredString = "";
		String autoVScroll = "";
		String protectString = "";
		String alignStr = "";
		String maskStr = "";
		String format = "";
		String isDDLb = "";
		String colName = "";

		int limit = -1;
		int noOfRows = -1;
		int tabIndex = -1;
		int minWidth = -1;
		
		boolean isVisible = false;
		boolean isDisabled = false;
		boolean isPrimaryKey = false;

		StringBuffer fieldDataBuffer = new StringBuffer();
		try {

			elemType = xMetadataObj.getEditStyle();
			colName = xMetadataObj.getName();
			limit = xMetadataObj.getLimit();
			caseString = xMetadataObj.getCase();
			requiredString = xMetadataObj.getRequired();
			autoVScroll = xMetadataObj.getAutoScroll();
			protectString = xMetadataObj.getProtect();
			isVisible = xMetadataObj.getVisible().equals("1");
			BaseLogger.log("3", null, null, "Setting isVisible[" + isVisible + "]");
			noOfRows = xMetadataObj.getHeight() / 15;
			String widthStr = xMetadataObj.getWidth();
			minWidth = Integer.parseInt(widthStr);
			
			alignStr = xMetadataObj.getAlignment();
			maskStr = xMetadataObj.getMask();
			format = xMetadataObj.getFormat();
			String tabIndexStr = xMetadataObj.getTabIndex();
			if ("Y".equalsIgnoreCase(scanFlag) && (Integer.parseInt(tabIndexStr) != 0)
					&& (Integer.parseInt(tabIndexStr) != 32766)) {
				tabIndex = Integer.parseInt(tabIndexStr) + 10;
			} else {
				tabIndex = Integer.parseInt(tabIndexStr);
			}
			if (alignStr.equals("0")) {
				alignStr = "LEFT";
			} else if (alignStr.equals("1")) {
				alignStr = "RIGHT";
			} else if (alignStr.equals("2")) {
				alignStr = "CENTER";
			} else if (alignStr.equals("3")) {
				alignStr = "JUSTIFY";
			}

			String headerAlign = alignStr;
			isPrimaryKey = Boolean.valueOf((String) primarykeyMap.get(colName));
			String dataType = E12GenericUtility.checkNull((String) dataTypeMap.get(colName));

			if (elemType.equalsIgnoreCase("ddlb")) {
				getOptionString(isPrimaryKey, tabIndex);
				isDDLb = "true";
			}

			if (tabIndex == 32766) {
				isDisabled = true;
			}
			
			String fieldId = "";
			// Inside bound expressions this fragment evaluates to Detail + form number + "." + the
			// row's domID + "." + column name.
			fieldId = "Detail" + objContext + ".'+(detail.domID)+'." + colName;
			
			String textAlign = "number".equalsIgnoreCase(dataType)? "RIGHT" : "LEFT";
			headerAlign = textAlign;
						
			String autoSuggestID = "Detail" + objContext + ".{{detail.domID}}."+colName;
			String pophelpDivElement = getPophelpBtnElement(colName, isDisabled, isPrimaryKey, autoSuggestID, true, isDDLb);
			
			String attributeBuffer = getAttrBuffer(fieldId, colName, isDisabled, isVisible, "", isPrimaryKey);
								
			if ("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType)
					|| "timestamp".equalsIgnoreCase(dataType)) {
				if (maskStr.toLowerCase().startsWith("hh:mm:ss")) {
					dataType = "time";
				} else if (maskStr.toLowerCase().indexOf("hh:mm") != -1) {
					dataType = "datetime";
				} else {
					dataType = "date";
				}
			}

			fieldDataBuffer.append(" <td class=\"addBorderToFeeds\"> \n");

			BaseLogger.log("3", userInfo, null, "13022023 isDisabled [" + isDisabled + "]");

			BaseLogger.log("3", userInfo, null, "13022023 isVisible [" + isVisible + "]");
			
			StringBuffer style = new StringBuffer();
			StringBuffer selectStyle = new StringBuffer();
			BaseLogger.log("3", userInfo, null, "13022023 minWidth [" + minWidth + "]");
			
			
			// The metadata width sets both sizes. For a width of 120, inputs get "width:120px;"
			// and selects get "min-width:120px; padding-right: 29px".
			style.append("width:" + minWidth + "px;");
			selectStyle.append("min-width:" + minWidth + "px; padding-right: 29px");

			boolean isRequired = "yes".equalsIgnoreCase(xMetadataObj.getRequired());
			if (elemType.equalsIgnoreCase("ddlb")) {
				boolean newIsvisible = false;
				
				BaseLogger.log("3", userInfo, null, "16012023 elemType [" + elemType + "]");
				newIsvisible = xMetadataObj.getVisible().equals("1");
				// For form 1 the select binds to allformValues[colName]. Other forms bind to
				// detail.colName, pass the row index i to callLocalItemChange and report focus
				// through setFocusFormNo.
				if (objContext.equalsIgnoreCase("1")) {
					fieldDataBuffer.append("<select class=\"tableDetailRow\" id=\"" + fieldId + "\" \n");
					fieldDataBuffer.append("\t (focus)=\"setSelectedText($event,'Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" (blur)=\"setSelectedText($event,'Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" \n");
					fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], " + objContext + ",'" + xMetadataObj.getCase() + "')\" [(ngModel)]=\"allformValues['" + colName + "']\" \n");
					fieldDataBuffer.append("\t style=\"" + selectStyle.toString() + "\" [ngClass]=\"{disableCellData : editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + ", hideCellData : " + !newIsvisible + "}\" \n");
					fieldDataBuffer.append("\t primaryKey=\"" + isPrimaryKey + "\"");
				} else {
					fieldDataBuffer.append("<select class=\"tableDetailRow\" id=\"" + fieldId + "\" \n");
					fieldDataBuffer.append("\t (focus)=\"setFocusFormNo('" + objContext + "','Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" (blur)=\"setSelectedText($event,'Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" \n");
					fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', detail." + colName + ", " + objContext + ",'" + xMetadataObj.getCase() + "', i)\" [(ngModel)]=\"detail." + colName + "\" \n");
					fieldDataBuffer.append("\t style=\"" + selectStyle.toString() + "\" [ngClass]=\"{disableCellData : editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + ", hideCellData : " + !newIsvisible + "}\" \n");
					// The disabled binding is added only for statically disabled fields. For other
					// selects, view and key locking come only from the disableCellData class.
					if (isDisabled){
						fieldDataBuffer.append("[disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" \r\n");
					}
					fieldDataBuffer.append("\t primaryKey=\"" + isPrimaryKey + "\"");
				}
				// The start tag closes after the required attribute.
				if (isRequired) {
					fieldDataBuffer.append(" required = \"true\"");
				}				
				fieldDataBuffer.append(">");
				fieldDataBuffer.append(optionMap.get(colName));
				fieldDataBuffer.append("</select>");
				fieldDataBuffer.append(pophelpDivElement);
			} else if ("[shortdate] [time]".equalsIgnoreCase(format) || "dd/mm/yy".equalsIgnoreCase(format) || format.indexOf("[today") > 0) {
				BaseLogger.log("3", userInfo, null, "13022024 dataType [" + dataType + "]");
				BaseLogger.log("3", userInfo, null, "13022024 colName [" + colName + "]");
				boolean isDateVisible = false;
				isDateVisible = xMetadataObj.getVisible().equals("1");
				BaseLogger.log("3", userInfo, null, "13022024 isDateVisible [" + isDateVisible + "]");
				
				// The cell wrapper gets disableCellData in view mode or when statically disabled,
				// and hideCellData when not visible.
				fieldDataBuffer.append("<div class=\"tableDetailRow tableDetailDateFeed\" style=\"" + style.toString() + "\" [ngClass]=\"{disableCellData : editFlag == 'V' || " + isDisabled + ", hideCellData : " + !isDateVisible + "}\"> \n");
				fieldDataBuffer.append("<input type=\"String\" matInput [matDatepicker]=\"" + colName + "\" \r\n");
				fieldDataBuffer.append("     [(ngModel)]=\"detail." + colName + "\"  \r\n");
				fieldDataBuffer.append("\t\t(focus)=\"setFocusFormNo('" + objContext + "','Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\"  id=\"Detail" + objContext + ".{{detail.domID}}." + colName + "\" \r\n");	
				fieldDataBuffer.append("\t\t[disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" \r\n");
				if (isRequired) {
					fieldDataBuffer.append("\t\trequired = \"true\"\r\n");
				}
				fieldDataBuffer.append("\t\tprimaryKey=\"false\" (dateChange)=\"callLocalItemChange('" + colName + "', detail." + colName + ", " + objContext + ", 'any',i)\" format=\"dateBox\" >\r\n");
				fieldDataBuffer.append("\t\t<mat-datepicker-toggle matSuffix [for]=\"" + colName + "\"></mat-datepicker-toggle>\r\n");
				fieldDataBuffer.append("\t\t<mat-datepicker #" + colName + " [disabled]=\"editFlag == 'V'\" ></mat-datepicker> \n");
				fieldDataBuffer.append(pophelpDivElement);
				fieldDataBuffer.append("</div> \n");
			} else {
				String type = "text";
				BaseLogger.log("3", userInfo, null, "16012023 else dataType [" + dataType + "]");
				if ("number".equalsIgnoreCase(dataType)) {
					type = "number";
					fieldDataBuffer.append("<input type=\"number\" class=\"tableDetailRow\" style=\"" + style.toString() + "\" \n");
				} else {
					fieldDataBuffer.append("<input type=\"" + type + "\" class=\"tableDetailRow\" style=\"" + style.toString() + "\" \n");
				}
				
				fieldDataBuffer.append(attributeBuffer);
				if (isRequired) {
					fieldDataBuffer.append("required = \"true\"");
				}
				// Typing calls openAutosuggest with the column, the current value, the form
				// number, the row index, the domID and the composed field id. The change event
				// then runs the item-change logic for this row.
				fieldDataBuffer.append("\t (input)=\"openAutosuggest('" + colName + "', detail." + colName + ", '" + objContext + "', i, detail.domID, 'Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" \n");
				fieldDataBuffer.append("(change)=\"callLocalItemChange('" + colName + "', detail." + colName + ", " + objContext + ",'" + xMetadataObj.getCase() + "', i)\"> \n");
				// Only a column named tax_amt gets a tax button. It appears when taxFormInfo
				// contains this form number, and it opens the tax screen for the current row.
				if("tax_amt".equalsIgnoreCase(colName))
				{
					BaseLogger.log("3", userInfo, null, "864 if fieldDataBuffer"+dataType + " "+colName);
					fieldDataBuffer.append(" <div *ngIf=\"taxFormInfo.includes('"+objContext+"')\" class=\"taxAmtBtn enableRow showDeleteBtn \"  id=\"taxBtn_{{detail.domID}}\"\n");
					fieldDataBuffer.append("                    (click)=\"openTaxScreen('Detail"+objContext+"',"+objContext+", i,'Detail"+objContext+".'+(detail.domID)+'."+colName+"',true)\">\n");
					fieldDataBuffer.append("                    <p class=\"removeExtractDet\">\n");
					fieldDataBuffer.append("\t\t\t\t\t\t <img src=\"angplugin/assets/images/taxForExtract.svg\" style=\"height: 14px; width: 14px;\">\n");
					fieldDataBuffer.append("                    </p>\n");				
					fieldDataBuffer.append("                     </div> \n");
				}	
				
				BaseLogger.log("3", userInfo, null, "16012023 else fieldDataBuffer [" + fieldDataBuffer+ "]");
				
				fieldDataBuffer.append(pophelpDivElement);
			}
			// Every branch ends inside this td, so each column contributes exactly one cell to the
			// row.
			fieldDataBuffer.append("</td> \n");

		} catch (Exception e) {
			BaseLogger.log("3", userInfo, null, "16012023 Exception getDetailColElement:::::::: ["
					+ e.getMessage() + "]");
		}
		BaseLogger.log("3", userInfo, null, "16012023 fieldDataBuffer [" + fieldDataBuffer.toString() + "]");
		return fieldDataBuffer.toString();
	}

	

	
	/**
	 * Returns the binding attributes shared by inputs. For form 1 these are ngModel on
	 * allformValues, id, groupBoxId, focus handling, a disabled expression and, for numbers,
	 * alignment classes that depend on whether a pophelp icon is present. For other forms they are
	 * a domID-based id, ngModel on the detail row, focus/blur handlers with the row index, and an
	 * ngClass that combines the disable, hide and alignment rules.
	 */
	private String getAttrBuffer(String fieldId, String colName, boolean isDisabled, boolean isVisible, String currentGrpBox, boolean isPrimaryKey) {
		
		StringBuffer attributeBuffer = new StringBuffer();
		String dataType = E12GenericUtility.checkNull((String) dataTypeMap.get(colName));
		
		try {						
			
			if (objContext.equalsIgnoreCase("1")) {				
				
				attributeBuffer.append("\t [(ngModel)]=\"allformValues['" + colName + "']\" \n");
				attributeBuffer.append("\t (focus)=\"setFocusFormNo('" + objContext + "','" + fieldId + "')\"  groupBoxId=\"" + currentGrpBox + "\" id=\"" + fieldId + "\" \n");
				attributeBuffer.append("[disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" \n"); 				
				attributeBuffer.append("\t primaryKey=\"" + isPrimaryKey + "\"\n");
				
				
				// Numeric header fields get formDetailNumAlignRight when a pophelp icon exists and
				// formDetailAlignRight otherwise. Non-numeric fields get no alignment class.
				if ("number".equalsIgnoreCase(dataType))
				{
					attributeBuffer.append("\t [ngClass]=\"{formDetailNumAlignRight : (popHelpFieldList.includes('" + colName + "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))) "
														+ ", formDetailAlignRight: (!popHelpFieldList.includes('" + colName + "') && !popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "')))}\"\n");
				}
				
			} else {												

				attributeBuffer.append("\t id=\"Detail" + objContext + ".{{detail.domID}}." + colName + "\" \n");
				attributeBuffer.append("\t (focus)=\"setFocusFormNo('" + objContext + "','Detail" + objContext + ".'+(detail.domID)+'." + colName + "',i)\" (blur)=\"setSelectedText($event,'Detail" + objContext + ".'+(detail.domID)+'." + colName + "')\" \n");
				attributeBuffer.append("\t   [(ngModel)]=\"detail." + colName + "\" \n");
				// Statically disabled detail fields get an explicit disabled binding in addition
				// to the class. Enabled fields rely on disableCellData for view and key locking.
				if (isDisabled){
					attributeBuffer.append("\t [ngClass]=\"{disableCellData : editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + ", hideCellData : " + !isVisible 
												+ ", tableDetailNumAlignRight : ((popHelpFieldList.includes('" + colName + "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))) && " 
													+ ("number".equalsIgnoreCase(dataType)) + ")"
													+ ", tableDetailAlignRight: ((!popHelpFieldList.includes('" + colName + "') && !popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))) && " 
													+ ("number".equalsIgnoreCase(dataType)) + ")}\"\n");
					attributeBuffer.append("[disabled]=\"editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "\" \r\n");
				}else {
					attributeBuffer.append("\t [ngClass]=\"{disableCellData : editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + ", hideCellData : " + !isVisible 
												+ ", tableDetailNumAlignRight : ((popHelpFieldList.includes('" + colName + "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))) && " 
												+ ("number".equalsIgnoreCase(dataType)) + ") "
												+ ", tableDetailAlignRight: ((!popHelpFieldList.includes('" + colName + "') && !popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))) && " 
												+ ("number".equalsIgnoreCase(dataType)) + ")}\"\n");
				}
				attributeBuffer.append("\t primaryKey=\"" + isPrimaryKey + "\"\n");
			}
			
		} catch (Exception e) {
			BaseLogger.log("3", userInfo, null, " Exception getAttrBuffer:::::::: ["+ e.getMessage() + "]");
		}
		return attributeBuffer.toString();

	}

	/**
	 * Panels keyed by the group box's row Y. Each value map holds X-COORD, Y-COORD, GB-PANEL (the
	 * opening markup) and GBDATA (the fields appended by gbPanelFormLayout). A second group box on
	 * the same row replaces the first entry.
	 */
	TreeMap<Integer, TreeMap<String, String>> groupBoxTreeMap = new TreeMap<Integer, TreeMap<String, String>>();
	/**
	 * Column name to generated option markup. It is recreated empty by setProperties and filled by
	 * getOptionString, so setProperties must run before any ddlb column is rendered.
	 */
	HashMap<String, Object> optionMap;

	/**
	 * Builds the opening markup of one group box and registers it in groupBoxTreeMap under its
	 * row. The group text serves as label, as element id and as the argument to hideShowGroupBtn.
	 * The content child gets the id text + "_child", for example "Details_child". The outer div
	 * and the child div stay open for the caller to close.
	 */
	private void setGroupBoxPanel(int groupBoxCtr, I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd) {

		String gbPanel = "";
		String groupBoxText = xMetadataObj.getText();
		try {			
			// Only the first group box is expanded initially
			gbPanel += "<div style=\"";
			gbPanel += (groupBoxCtr == 0 ? " display: block;\"" : " display: none;\"");
			gbPanel += " class=\"e12GroupBox  e12GroupBox-1\" id=\"" + groupBoxText + "\">\n";
			gbPanel += "<div class=\"groupBox-hdr-wrapper\" (contextmenu)=\"onContextMenuClick($event, '"+groupBoxText+"')\">\n";
			gbPanel += "\t<div class=\"groupBoxHeaderPnl-1 "
					+ (groupBoxCtr == 0 ? "simple_expandGroupBox" : "simple_collapseGroupBox") + "\"";
			gbPanel += " \t(click)=\"hideShowGroupBtn('" + groupBoxText + "')\">\n";

			gbPanel += "\t\t<div class=\"e12GrpBox-container\">\r\n"
					+ "\t\t\t<div class=\"groupBxHeaderLbl-1\">"+groupBoxText+"</div>\r\n" 
					+ "\t\t</div>\r\n" ;

			gbPanel += "\t</div>\r\n";
			
			// Only the first panel gets the "Show All" control, whose id is moreBtnForExtractId.
			// Later panels get an arrow that toggles their own content.
			if (groupBoxCtr == 0) {
				gbPanel += "\t<div class=\"show-more-ctr\" >\r\n"
					+ "\t\t<div class=\"show-more-btn\" id=\"moreBtnForExtractId\" (click)=\"onContextMenuClick($event, 'moreBtnForExtractId', true)\">\r\n"
					+ "\t\t\t<span class=\"show-more-title\">Show All</span>\r\n"
					+ "\t\t\t<img class=\"show-more-icon\" src=\"/ibase/images/ExpandV.svg\">\r\n"
					+ "\t\t</div>\r\n"
					+ "\t</div>\r\n";
			} else {
				gbPanel += "\t<div (click)=\"hideShowGroupBtn('" + groupBoxText + "')\" style=\"font-size: 25px; color: gray; font-family: 'vision_ui' !important;\" "
						+ "class=\"vision-ui-arrow_right\"></div>\r\n";
			}
			gbPanel += "</div>\n";
			gbPanel += "<div class=\"freeFormContentThreeColumn "
					+ (groupBoxCtr == 0 ? "expandGroupBoxChild" : "collapseGroupBoxChild") + "\" style=\"padding: 10px;\" id=\""+groupBoxText+"_child\"> \n";
			// X and Y are stored as strings together with the panel markup. GBDATA is added later,
			// as columns are rendered.
			TreeMap<String, String> tempGBMap = new TreeMap<String, String>();
			tempGBMap.put("X-COORD", String.valueOf(xCoOrd));
			tempGBMap.put("Y-COORD", String.valueOf(yCoOrd));
			tempGBMap.put("GB-PANEL", gbPanel);

			groupBoxTreeMap.put(yCoOrd, tempGBMap);			

		} catch (Exception e) {
		}

	}

	/**
	 * Builds the autosuggest element plus the pophelp icon for one column. The icon is suppressed
	 * for ddlb columns and otherwise shown when popHelpFieldList names the column. Its click
	 * passes the label from the column's text object, or the bare column name when there is none.
	 * Form 1 passes the header value and a null row, while other forms pass detail.colName and the
	 * row index i.
	 */
	private String getPophelpBtnElement(String colName, boolean isDisabled, boolean isPrimaryKey, String fieldId, boolean isDetailForm, String isDdlb) {
		boolean isDDlb=Boolean.parseBoolean(isDdlb);
		StringBuffer pophelpDivElement = new StringBuffer();
		try {
			String pophelpLabel = txtObjTreeMap.get(colName+"_t") != null? txtObjTreeMap.get(colName+"_t"):colName;
			
			pophelpDivElement.append(addSuggestBox(colName, fieldId));
			
			pophelpDivElement.append("<div *ngIf=\"(" + !isDDlb + " && (popHelpFieldList.includes('" + colName 
											+ "') || popHelpFieldList.includes(getFieldNameBeforeUnderscore('" + colName + "'))))\"\n");			
						
			pophelpDivElement.append("\t [ngClass]=\"{disablePopHelp : editFlag == 'V' || (editFlag == 'E' && " + isPrimaryKey + ") || " + isDisabled + "}\"\n");
			pophelpDivElement.append("\t primaryKey=\"" + isPrimaryKey + "\"\n");

			if (objContext.equalsIgnoreCase("1")) {
				pophelpDivElement.append("\t (click)=\"openPopHelp('" + colName + "',allformValues['" + colName + "'], " + objContext + ",null,'" + pophelpLabel + "')\"\n");				
			} else {
				pophelpDivElement.append("\t (click)=\"openPopHelp('" + colName + "',detail." + colName + ", " + objContext + ",i,'" + pophelpLabel + "')\"\n");
			}

			// Detail cells and header fields differ only in the first CSS class, which places the
			// icon for a table cell or for a form field.
			if (isDetailForm) {
				pophelpDivElement.append("\t class=\"detailWizTransPophelpImg icon-pophelp pophelpTransactionEffect gwtPopUpTxtLabel popHelpIconForExtract\">\n</div> \n");
			} else {
				pophelpDivElement.append("\t class=\"wizTransPophelpImg icon-pophelp pophelpTransactionEffect gwtPopUpTxtLabel popHelpIconForExtract\">\n</div> \n");
			}
			
		} catch (Exception e) {
		}
		return pophelpDivElement.toString();
	}
	
	/**
	 * Builds the per-row "more" menu of a detail table. It contains a Show All entry that opens
	 * the row in the feed view, one entry per link whose formNo matches this form as a number or
	 * as a string, and a Delete entry shown only in edit or add mode. The menu reference is named
	 * menu and is declared inside each row.
	 */
	private String addActionBtnElement() {
		StringBuffer addActionBtnElement = new StringBuffer();
		
		try {
			addActionBtnElement.append("<div class=\"showmore-actionDiv\">\r\n");
			addActionBtnElement.append("    <span class=\"showmore-section\" >\r\n");
			addActionBtnElement.append("\t\t<button mat-icon-button class=\"showmore-button\" [matMenuTriggerFor]=\"menu\" (click)=\"linkDataForDetail(").append(objContext).append(",'Detail").append(objContext).append(".'+(detail.domID)+'')\">\r\n");
			addActionBtnElement.append("\t\t\t<span class=\"visioniconmore-v icon-more-v\"></span>\r\n");
			addActionBtnElement.append("\t\t\t<div>\r\n");
			addActionBtnElement.append("\t\t\t<div class=\"actionsDiv enableRow\"> \r\n");
			addActionBtnElement.append("\t\t\t\t<mat-menu #menu=\"matMenu\">\r\n");
			addActionBtnElement.append("\t\t\t\t\t<div class=\"enableRow \" id=\"feedView_{{detail.domID}}\"\r\n");
			addActionBtnElement.append("\t     \t(click)=\"openInFeedView(detail,'").append(objContext).append("', i, 'Detail").append(objContext).append(".'+(detail.domID)+'')\">\r\n");
			addActionBtnElement.append("\t     <div class=\"options-box\">\r\n");
			addActionBtnElement.append("\t\t\t<img src=\"angplugin/assets/images/Show_All.svg\" class=\"removeExtractDiv\"><span class=\"OptionMenu\">Show All</span>\r\n");
			addActionBtnElement.append("\t\t </div>\r\n");      
			addActionBtnElement.append("\t\t</div>\r\n");  
			addActionBtnElement.append("     <div [ngClass]=\"{'actionScroll': linksDataForTransaction?.length > 0}\">\r\n");
			addActionBtnElement.append("\t\t<div class=\"options-box\" *ngFor=\"let link of linksDataForTransaction; let j = index;\">\r\n");
			// The formNo comparison is written twice, with and without quotes, so links match
			// whether formNo arrives as a number or as a string.
			addActionBtnElement.append("\t\t\t<div *ngIf=\"link.formNo === ").append(objContext).append(" || link.formNo === '").append(objContext).append("'\" (click)=\"getLinksForDetail('").append(objContext).append("',link,allformValues['Detail").append(objContext).append("'],detail.domID)\">\r\n");
			addActionBtnElement.append("\t\t\t\t<div class=\"enableRow\">\r\n");
			addActionBtnElement.append("\t\t\t\t\t<div *ngIf=\"link.Image != undefined\">\r\n");
			addActionBtnElement.append("\t\t\t\t\t\t<img class=\"removeExtractDiv\" [src]=\"link.Image !== null && link.Image !== 'null' && link.Image !== undefined ? '/' + link.Image : 'angplugin/assets/images/error.svg'\">\r\n");
			addActionBtnElement.append("\t\t\t\t\t</div>\r\n");
			addActionBtnElement.append("                 <div *ngIf=\"link.action_id != undefined\">\r\n");
			addActionBtnElement.append("                     <img class=\"removeExtractDiv\" [src]=\"link.image !== null && link.image !== 'null' && link.image !== undefined ? '/' + link.image : 'angplugin/assets/images/error.svg'\">\r\n");
			addActionBtnElement.append("                 </div>\r\n");
			addActionBtnElement.append("\t\t\t\t\t<div *ngIf=\"link.LinkTitle != undefined\" class=\"OptionMenu\">{{ link.LinkTitle }}</div>\r\n");
			addActionBtnElement.append("                 <div *ngIf=\"link.title != undefined\" class=\"OptionMenu\">{{ link.title }}</div>\r\n");
			addActionBtnElement.append("\t\t\t\t</div>\r\n");
			addActionBtnElement.append("\t\t\t</div>\r\n");
			addActionBtnElement.append("\t\t</div>\r\n");
			addActionBtnElement.append("\t   </div>\r\n");
			addActionBtnElement.append("\t\t<div *ngIf=\"editFlag == 'E' || editFlag == 'A'\"class=\"enableRow\" id=\"deleteBtn_{{detail.domID}}\"\r\n");
			addActionBtnElement.append("\t\t(click)=\"deleteSelectedDetail('Detail").append(objContext).append("',").append(objContext).append(", i)\">\r\n");
			addActionBtnElement.append("\t\t<div  class=\"options-box\">\r\n");
			addActionBtnElement.append("\t\t  <img src=\"angplugin/assets/images/Delete_.svg\" class=\"removeExtractDiv\"><span class=\"OptionMenu\">Delete</span> \r\n");
			addActionBtnElement.append("\t\t</div>\r\n");
			addActionBtnElement.append("\t  </div> \r\n");
			addActionBtnElement.append("\t\t</mat-menu>\r\n");
			addActionBtnElement.append("\t\t\t\r\n");
			addActionBtnElement.append(" </div> \r\n");
			addActionBtnElement.append(" </div>\r\n");
			addActionBtnElement.append("\t\t</button>\r\n");
			addActionBtnElement.append("\t\t\t</span>\r\n");
			
			addActionBtnElement.append(" </div> \n");	
		} catch (Exception e) {
		}

		return addActionBtnElement.toString();
	}
	
	/**
	 * Scans every table_column in doc. For each one it joins the items under <values> into option
	 * lines keyed by the column's <name>, overwriting earlier entries for the same name. Form 1
	 * gets mat-option elements for mat-select, and other forms get plain option elements for
	 * native selects. A column without <values> stores an empty string. Any failure, such as an
	 * item lacking a data or display attribute, is rethrown as ITMException.
	 */
	private void getOptionString(boolean isPrimaryKey, int tabIndex) throws ITMException {
		try{
			NodeList tableColumn = doc.getElementsByTagName("table_column");
			for (int i = 0; i < tableColumn.getLength(); i++) {
				Node eachColumn = tableColumn.item(i);
				NodeList eachColumnDetail = eachColumn.getChildNodes();
				
				String pkValue = "";
				String optString = "";
				for (int j = 0; j < eachColumnDetail.getLength(); j++) {
					if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name")) {
						pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
					}else if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("values")) {
						Node opt = eachColumnDetail.item(j);
						NodeList values = opt.getChildNodes();
						boolean isBlankOptionExist = false;
						
						for (int ctr1 = 0; ctr1 < values.getLength(); ctr1++) {
							if (values.item(ctr1).getNodeName().equals("item")) {
								NamedNodeMap nMap = values.item(ctr1).getAttributes();
								String data = E12GenericUtility.checkNull(nMap.getNamedItem("data").getNodeValue());
								String display = E12GenericUtility.checkNull(nMap.getNamedItem("display").getNodeValue());
								// Items with an empty data value are skipped, so no blank option
								// is generated. An item with data "Y" and display "Yes" becomes a
								// mat-option or option with value "Y" labelled Yes.
								if (!data.equalsIgnoreCase("")) {
									if (objContext.equalsIgnoreCase("1")) {
										optString += "\t <mat-option value=\"" + data + "\">" + display + "</mat-option>\n";															
									} else {
										optString += "\t <option value=\"" + data + "\">" + display + "</option>\n";															
									}
								}
							}
							
						}
					}
				}
				optionMap.put(new String(pkValue), new String(optString));				
			}
			BaseLogger.log("3", null, null, " 16012023 optionMap :::[" + optionMap + "]");
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Error In 18NLabel.getOptionString()");
			throw new ITMException(e);
		}
	}
	
	
	
	/**
	 * Passed to the DocumentBuilderFactory so that XML comments are not kept as nodes.
	 */
	boolean ignoreComments = true;
	/**
	 * Sets this instance's objName, objContext and pageContext for all later generation. It then
	 * loads and parses the form metadata XML into doc.
	 */
	public Document setLocaleLabels(String oName, String oContext, String pContext,
					HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws ITMException {
		BaseLogger.log("2", userInfo, null, "10012023 Setting Locale lables.........");
		DocumentBuilderFactory dbf = null;
		E12GenericUtility genericUtility = null;
		String targetFileName = "";
		String xmlString = "";
		try {
			// These fields are set before anything can fail, so later generation calls use the new
			// object and form numbers even if loading throws.
			pageContext = pContext;
			objContext = oContext;
			objName = oName;

			genericUtility = new E12GenericUtility();
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(ignoreComments);

			// Loads the object's form list once per instance. It is the source of the form name
			// needed to locate the metadata file.
			getObjFormsDetailList(oName, userInfo);
			
			String profileIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
			String enterpriseIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
			E12GenericUtility.checkNull(propEditorInfoMap.get("EDITOR"));
			String userId = E12GenericUtility.checkNull(propEditorInfoMap.get("USER_ID"));
			
			// The cache key joins the enterprise, profile and user ids with the object name, page
			// context and form number. For example, E1, P1, U1, object ord, page 1 and form 2 give
			// "E1-P1-U1~~ord12".
			String cacheMetadataFileName = enterpriseIdRes + "-"+ profileIdRes+"-"+userId +"~~"+ oName + pContext + oContext;
			
			// A cache hit skips the disk entirely. A miss reads the metadata file and stores its
			// text under the key, so later instances with the same key reuse it.
			if(CommonConstants.CACHE_OPT != 0 &&  infinispanLocalObj != null)
			{
				if(infinispanLocalObj.contains(cacheMetadataFileName)) {
					xmlString = infinispanLocalObj.getFormData(cacheMetadataFileName);
				}else {
					String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext),
							propEditorInfoMap, userInfo.getTransDB());
					xmlString = readFile(metadataFilePath);
					
					infinispanLocalObj.putFormData(cacheMetadataFileName, xmlString);
				}
			}else {
				String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext),
						propEditorInfoMap, userInfo.getTransDB());
				xmlString = readFile(metadataFilePath);
			}
			
			doc = genericUtility.parseString(xmlString);
			
			// Only a first <units> element whose text is exactly "0" switches coordinate parsing
			// to the pixel conversion service.
			NodeList unitList = doc.getElementsByTagName("units");
			if(unitList.getLength() > 0 && unitList.item(0).getFirstChild() != null && unitList.item(0).getFirstChild().getNodeValue().equals("0")){
				isUnits = true;
			}
		} catch (MissingResourceException re) {
			BaseLogger.log("0", userInfo, null, "Exception :GenerateHTMLFormLayout :setLocaleLabels :==>MissingResourceException :"+ re);
			return doc;
		}catch (Exception e) {
			throw new ITMException(e);
		} 
		return doc;
	}
	
	/**
	 * Reads the whole file in CommonConstants.ENCODING. Line breaks are dropped, so lines are
	 * joined directly. Read errors are rethrown unchanged, and the finally block closes the reader
	 * if it is still open.
	 */
	private String readFile(String fileName) throws Exception {
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		try {
			FileInputStream fMainIn = new FileInputStream(fileName);
			bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));

			String outTempStr = null;
			while ((outTempStr = bfr.readLine()) != null) {
				fileContent.append(outTempStr);
			}

			bfr.close();
			bfr = null;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (bfr != null) {
					bfr.close();
					bfr = null;
				}
			} catch (Exception e2) {
				BaseLogger.log("0", null, null, "Exception in releasing file resource :["
						+ fileName + "]");
				e2.printStackTrace();
			}
		}
		return fileContent.toString();
	}
	
	/**
	 * Returns the FORM_NAME segment for the given form number, or an empty string when none is
	 * recorded.
	 */
	private String getFormName(String formNo) {
		String formName = getObjPropValue(formNo, "FORM_NAME");
		if (formName == null || formName.length() == 0) {
			formName = "";
		}
		return formName;
	}
	
	/**
	 * Splits the stored form info on ";" and returns one segment by position: FORM_TYPE at 0,
	 * PARENT_KEY_COL at 1, SCR_FLAG at 2 and FORM_NAME at 3. String.split drops trailing empty
	 * segments, so "2;tran_id;;" yields two parts, and both SCR_FLAG and FORM_NAME come back
	 * empty. Unknown property names and unknown forms return an empty string.
	 */
	private String getObjPropValue(String formNo, String objPropName) {
		String value = "";
		try {
			if (objFormInfoMap == null) {
				BaseLogger.log("3", null, null, objPropName + "= []");
				return "";
			}

			String objFromInfo = objFormInfoMap.get(formNo);

			if (objFromInfo != null) {
				String strArr[] = objFromInfo.split(OBJ_INFO_SEPARATOR);
				if ("FORM_TYPE".equalsIgnoreCase(objPropName)) {
					value = strArr != null && strArr.length > 0 ? strArr[0] : "";
				} else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName)) {
					value = strArr != null && strArr.length > 1 ? strArr[1] : "";
				} else if ("SCR_FLAG".equalsIgnoreCase(objPropName)) {
					value = strArr != null && strArr.length > 2 ? strArr[2] : "";
				} else if ("FORM_NAME".equalsIgnoreCase(objPropName)) {
					value = strArr != null && strArr.length > 3 ? strArr[3] : "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null, objPropName + "= [" + value + "]");
		return value;
	}
	
	/**
	 * The form list is cached per instance. Only the first call queries the database and builds
	 * objFormInfoMap, and later calls reuse it even for a different object name.
	 */
	private ArrayList<Object> objFormList = null;
	private ArrayList<Object> getObjFormsDetailList(String objName, UserInfoBean userInfo) throws ITMException {
		try {
			if(objFormList == null) {
				DBAccessEJB dbAccess = new DBAccessEJB();
				objFormList = dbAccess.getObjFormsDetailList(objName, userInfo);
				setObjFormInfoMap(objFormList);
				dbAccess = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Error In GenerateHTMLFormLayout.getObjFormsDetailList()");
			throw new ITMException(e);
		}
		return objFormList;
	}
	
	/**
	 * Separator between the segments stored in objFormInfoMap and split again in getObjPropValue.
	 */
	private String OBJ_INFO_SEPARATOR = ";";
	
	/**
	 * Maps a form number to "formType;parentKeyCol;scrType;formName". It stays null until the form
	 * list is loaded, and getObjPropValue treats null as an empty answer.
	 */
	private HashMap<String, String> objFormInfoMap = null;

	/**
	 * Reads each database row by fixed positions: the form number at 14, the screen type at 15,
	 * the form type at 16, the parent key column at 18 and the form name at 32. Null cells become
	 * empty strings, except the form number. Any exception stops the loop, keeping only the forms
	 * added before it.
	 */
	private void setObjFormInfoMap(ArrayList dbValues) {
		try {
			objFormInfoMap = new HashMap<String, String>();
			for (int i = 0; i < dbValues.size(); i++) {
				ArrayList currForm = (ArrayList) dbValues.get(i);
				String title = (String) currForm.get(0);
				// This shadows the objContext field.
				String objContext = (String) currForm.get(14);
				String scrType = (String) (currForm.get(15) == null ? "" : currForm.get(15));
				String dbFormType = (String) (currForm.get(16) == null ? ""
										: currForm.get(16));
				String formName = (String) (currForm.get(32) == null ? ""
										: currForm.get(32));
				String parentKeyCol = (String) (currForm.get(18) == null ? ""
										: currForm.get(18));

				BaseLogger.log("3", null, null, "objContext =[" + objContext
													+ "], formName =[" + formName + "]");

				objFormInfoMap.put(objContext, dbFormType 
												+ OBJ_INFO_SEPARATOR + parentKeyCol 
												+ OBJ_INFO_SEPARATOR + scrType 
												+ OBJ_INFO_SEPARATOR + formName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::"+ objFormInfoMap);
	}
	
	
	/**
	 * Rebuilds the key, type and option maps from every table_column element. The <type> text is
	 * normalised: char or String becomes "String", datetime stays "datetime", and any other value,
	 * such as decimal, becomes "number". Any <key> child with content marks the column as a key.
	 * Errors are logged and not rethrown, so the maps may be partly filled.
	 */
	private void setProperties() throws ITMException {
		primarykeyMap = new HashMap<String, Object>();
		dataTypeMap = new HashMap<String, Object>();
		optionMap = new HashMap<String, Object>();
		try {			
			NodeList table_column = doc.getElementsByTagName("table_column");
			for (int i = 0; i < table_column.getLength(); i++) {

				Node eachColumn = table_column.item(i);

				NodeList eachColumnDetail = eachColumn.getChildNodes();
				String keyFlag = "false";
				String pkValue = "";
				String columntype = "";
				for (int j = 0; j < eachColumnDetail.getLength(); j++) {
					// Whitespace text nodes and empty elements are skipped, so an empty <key/>
					// does not mark a key.
					if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("#text") 
							|| eachColumnDetail.item(j).getFirstChild() == null) {
					} else {
						if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("type")) {
							columntype = eachColumnDetail.item(j).getFirstChild().getNodeValue();
							if (columntype.equalsIgnoreCase("char") || columntype.equalsIgnoreCase("String")) {
								columntype = "String";
							} else if (columntype.equalsIgnoreCase("datetime")) {
								columntype = "datetime";
							} else {
								columntype = "number";
							}
						} else if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("key")) {
							keyFlag = "true";
						} else if (eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name")) {
							pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
						}
					}
				}
				// Columns without a <name> are stored under the empty string, so several nameless
				// columns overwrite one another.
				primarykeyMap.put(new String(pkValue),new String(keyFlag));
				dataTypeMap.put(new String(pkValue), new String(columntype));
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null," Error in GenerateFormLayout:setProperties()" + e);
		}
	}
	
	/**
	 * Builds yCoOrdinateMap in three passes: group boxes, then text objects, then column objects.
	 * Each object's Y is snapped onto an existing row within ten units. A clash on the same X is
	 * resolved by trying X+1, X+2 and so on until a free slot is found. A final pass adjusts X
	 * positions within each row. Pass order matters, because earlier objects both claim X slots
	 * and define the rows later objects snap to.
	 */
	private void parseMetadataObjects(UserInfoBean userInfo) {		
		
		yCoOrdinateMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();

		// Group boxes go in first, so their rows become the anchors that text and column objects
		// are snapped onto.
		NodeList  grpBoxList = doc.getElementsByTagName("GroupBox");		
		for (int i = 0; i < grpBoxList.getLength(); i++) {			
			
			Node groupBox = grpBoxList.item(i);
			I18NMetadataObject grpBoxObject = parseMetaObjectNode(groupBox, userInfo);
			grpBoxObject.setMetaType("Group");
			
			Integer xCordKey = grpBoxObject.getIntXCord();
			Integer yCordKey = grpBoxObject.getIntYCord();
			// The snapped Y is written back into the object, so later reads of its Y coordinate
			// see the row it was placed in.
			yCordKey = updateYCord(yCordKey);
			grpBoxObject.setYCord(yCordKey);
			
			BaseLogger.log("3", userInfo, null, "textObject:name:" + grpBoxObject.getName());
			BaseLogger.log("3", userInfo, null, "textObject:text:" + grpBoxObject.getText());
			BaseLogger.log("3", userInfo, null, "textObject:yCordKey:" +yCordKey);
			
			// For example, if a row already holds X 40 and 41, a new object at X 40 lands at 42.
			TreeMap<Integer, I18NMetadataObject> xGrpObjMap = yCoOrdinateMap.get(yCordKey);
			if (xGrpObjMap != null) {
				while (true) {
					if (!xGrpObjMap.containsKey(xCordKey)) {
						xGrpObjMap.put(xCordKey, grpBoxObject);
						yCoOrdinateMap.put(yCordKey, xGrpObjMap);
						break;
					} else {
						xCordKey = xCordKey + 1;
					}
				}
			} else {
				xGrpObjMap = new TreeMap<Integer, I18NMetadataObject>();				
				xGrpObjMap.put(xCordKey, grpBoxObject);
				yCoOrdinateMap.put(yCordKey, xGrpObjMap);
			}
		}
		
		BaseLogger.log("3", userInfo, null, "GroupBox parseMetadataObjects yCoOrdinateMap 10012023 :[" + yCoOrdinateMap + "]");
		// Text objects go in before columns, so on a shared X the label keeps the lower key and is
		// visited first.
		NodeList txtList = doc.getElementsByTagName("TextObject");		
		for (int i = 0; i < txtList.getLength(); i++) {			
			Node eachText = txtList.item(i);

			I18NMetadataObject textObject = parseMetaObjectNode(eachText, userInfo);
			textObject.setMetaType("Text");
			Integer xCordKey = textObject.getIntXCord();
			Integer yCordKey = textObject.getIntYCord();
			yCordKey = updateYCord(yCordKey);
			textObject.setYCord(yCordKey);
			
			BaseLogger.log("3", userInfo, null, "textObject:name:" + textObject.getName());
			BaseLogger.log("3", userInfo, null, "textObject:text:" + textObject.getText());
			BaseLogger.log("3", userInfo, null, "textObject:yCordKey:" +yCordKey);
			
			TreeMap<Integer, I18NMetadataObject> xTxtMap = yCoOrdinateMap.get(yCordKey);
			if (xTxtMap != null) {
				while (true) {
					if (!xTxtMap.containsKey(xCordKey)) {
						xTxtMap.put(xCordKey, textObject);
						yCoOrdinateMap.put(yCordKey, xTxtMap);
						break;
					} else {
						xCordKey = xCordKey + 1;
					}
				}
			} else {
				xTxtMap = new TreeMap<Integer, I18NMetadataObject>();				
				xTxtMap.put(xCordKey, textObject);
				yCoOrdinateMap.put(yCordKey, xTxtMap);
			}
		}
		BaseLogger.log("3", userInfo, null, "TextObject parseMetadataObjects yCoOrdinateMap 10012023 :[" + yCoOrdinateMap + "]");
		
		// Column objects are placed last, and on an X clash they shift right past labels and group
		// boxes.
		NodeList colList = doc.getElementsByTagName("ColumnObject");		
		for (int i = 0; i < colList.getLength(); i++) {			
			Node eachText = colList.item(i);

			I18NMetadataObject colObject = parseMetaObjectNode(eachText, userInfo);
			colObject.setMetaType("Column");
			Integer xCordKey = colObject.getIntXCord();
			Integer yCordKey = colObject.getIntYCord();
			yCordKey = updateYCord(yCordKey);
			colObject.setYCord(yCordKey);
			BaseLogger.log("3", userInfo, null, "yCoOrdinateMap:1795 yCordKey 17052024:"+yCoOrdinateMap.get(yCordKey));
			
			TreeMap<Integer, I18NMetadataObject> xTxtMap = yCoOrdinateMap.get(yCordKey);
			if (xTxtMap != null) {
				while (true) {
					if (!xTxtMap.containsKey(xCordKey)) {
						xTxtMap.put(xCordKey, colObject);
						yCoOrdinateMap.put(yCordKey, xTxtMap);
						break;
					} else {
						xCordKey = xCordKey + 1;
					}
				}
			} else {
				xTxtMap = new TreeMap<Integer, I18NMetadataObject>();				
				xTxtMap.put(xCordKey, colObject);
				yCoOrdinateMap.put(yCordKey, xTxtMap);
			}
		}
		BaseLogger.log("3", userInfo, null, "ColumnObject parseMetadataObjects yCoOrdinateMap 10012023 :[" + yCoOrdinateMap + "]");
		
		
		// Shift elements on each row so that they do not overlap horizontally
		int firstColElemLeftPos = 0;
		Iterator<Integer> yCoOrdinateMapIt  = yCoOrdinateMap.keySet().iterator();
		while (yCoOrdinateMapIt.hasNext()) {
			Integer yCord = yCoOrdinateMapIt.next();
			TreeMap<Integer, I18NMetadataObject> xTextMap = yCoOrdinateMap.get(yCord);
			// Rows with a single object are left untouched, and only the object positions change,
			// not the map keys.
			int xElemSize = xTextMap.size();
			BaseLogger.log("3", userInfo, null, "xElemSize[" + xElemSize);
			if ((xTextMap != null) && (xElemSize > 1)) {

				Iterator<Integer> xTextMapIt = xTextMap.keySet().iterator();

				int xCnt = 0;
				I18NMetadataObject currXCordObj = null;
				I18NMetadataObject prevXCordObj = null;
				
				
				
				while (xTextMapIt.hasNext()) {

					Integer xCord = xTextMapIt.next();

					currXCordObj = xTextMap.get(xCord);
					
					// A leading label is widened by 25. Its right edge plus 5 becomes a candidate
					// for the shared left position: a label at X 10 and width 80 becomes 105 wide,
					// giving 120. The smallest such value seen so far is kept. A leading non-label
					// is moved to that shared position, or to 0 if no label has set it yet.
					if (xCnt == 0) {						
						if("Text".equalsIgnoreCase(currXCordObj.getMetaType())){							
							currXCordObj.setWidth(currXCordObj.getIntWidth() + 25);
							int minXCord = currXCordObj.getIntXCord() + currXCordObj.getIntWidth() + 5;
							if (firstColElemLeftPos == 0 || minXCord < firstColElemLeftPos) {
								firstColElemLeftPos = minXCord;
							}		
						}else{
							currXCordObj.setXCord(firstColElemLeftPos);
						}
					} else {
						// A later object is moved just past the previous object's right edge when
						// its X plus 5 exceeds the previous X. After a 105-wide label at X 10, a
						// column at X 50 moves to 10 + 105 + 5 = 120. Later labels are also
						// widened by 25.
						int currXPos = currXCordObj.getIntXCord();
						int newXPos = prevXCordObj.getIntXCord();
						if ((currXPos + 5) > newXPos) {
							newXPos = newXPos + prevXCordObj.getIntWidth() + 5;
							currXCordObj.setXCord(newXPos);							
						}						
						if("Text".equalsIgnoreCase(currXCordObj.getMetaType())){
							currXCordObj.setWidth(currXCordObj.getIntWidth() + 25);
						}
					}
					
					xTextMap.put(xCord, currXCordObj);
					prevXCordObj = currXCordObj;
					xCnt++;
				}
			}
			yCoOrdinateMap.put(yCord, xTextMap);			
		}
		BaseLogger.log("3", userInfo, null, "exiting parseMetadataObjects yCoOrdinateMap 10012023 :[" + yCoOrdinateMap + "]");
	}
	
	/**
	 * Copies the known child elements of one metadata node into a new I18NMetadataObject.
	 * Whitespace text and empty elements are skipped. For a name, it also records the column's
	 * data type and its pophelp XML. X, Y and WIDTH go through the pixel service when isUnits is
	 * set, and HEIGHT is divided by 15. Unparseable numbers make Integer.parseInt throw out to the
	 * caller.
	 */
	private I18NMetadataObject parseMetaObjectNode(Node eachText, UserInfoBean userInfo) {
		I18NMetadataObject metaObj = new I18NMetadataObject();
		NodeList eachTextDetail = eachText.getChildNodes();
		for (int j = 0; j < eachTextDetail.getLength(); j++) {
			if ((eachTextDetail.item(j).getNodeName().equalsIgnoreCase("#text") || (eachTextDetail.item(j).getFirstChild() == null))) {
				continue;
			} else {
				
				Node childNode = eachTextDetail.item(j);
								
				String sub_nodes_name = childNode.getNodeName();
				
				if ("name".equalsIgnoreCase(sub_nodes_name)) {
					String colName = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
					metaObj.setName(colName);
					if (dataTypeMap.containsKey(colName)) {
						String dataType = (String) dataTypeMap.get(colName);
						metaObj.setDataType(dataType);
					}
					
					// Each named object gets its own PopUpHandler lookup by column, object name
					// and page context, so pophelp data is fetched once per metadata node.
					PopUpHandler popUpHandler = new PopUpHandler(userInfo);
					String popUpString = popUpHandler.getPophelpFieldXML(colName, objName, pageContext);
					metaObj.setPophelpInfo(popUpString);
				} else if ("text".equalsIgnoreCase(sub_nodes_name)) {
					String text = childNode.getFirstChild().getNodeValue();
					metaObj.setText(text);
				} else if ("X".equalsIgnoreCase(sub_nodes_name)) {
					int xPos = Integer.parseInt(isUnits != true ? 
										childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"
										: callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "X"));
					metaObj.setXCord(xPos);
				} else if ("Y".equalsIgnoreCase(sub_nodes_name)) {
					int yPos = Integer.parseInt(isUnits != true ? 
															childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"
															: callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "Y"));
					metaObj.setYCord(yPos);
				} else if ("WIDTH".equalsIgnoreCase(sub_nodes_name)) {
					// Widths are converted on the horizontal axis, so they are requested with "X"
					// rather than a separate width mode.
					int width = Integer.parseInt(isUnits != true ? 
							childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"
							: callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "X"));
					metaObj.setWidth(width);
					
				} else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
					String alignment = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
					metaObj.setAlignment(alignment);
				} else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
					String visible = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
					metaObj.setVisible(visible);
				} else if ("FONT".equalsIgnoreCase(sub_nodes_name)) {
					// Font properties are read from the child nodes of the FONT element's first
					// child, taking only nodes named face or height.
					NodeList fontProperties = childNode.getFirstChild() != null ? childNode.getFirstChild().getChildNodes() : null;
					if (fontProperties != null){
						for (int k = 0; k < fontProperties.getLength(); k++) {
							Node propNode = fontProperties.item(k);
							if ("face".equalsIgnoreCase(propNode.getNodeName())) {
								String fontFace = propNode.getNodeValue();
								metaObj.setFontFace(fontFace);
							} else if ("height".equalsIgnoreCase(propNode.getNodeName())) {
								String fontHeight = propNode.getNodeValue();
								metaObj.setFontHeight(fontHeight);
							}						
						}
					}					
				} else if ("BORDER".equalsIgnoreCase(sub_nodes_name)) {
					String border = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
					metaObj.setBorder(border);			
				} else if ("TABSEQUENCE".equalsIgnoreCase(sub_nodes_name)) {
					String tabIndex = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
					metaObj.setTabIndex(tabIndex);			
				} else if ("EDITSTYLE".equalsIgnoreCase(sub_nodes_name)) {
					// The edit style defaults to "text" when the EDITSTYLE element has no style
					// attribute. A PASSWORD child with "yes" later changes it to "password".
					Node styleAttrNode = childNode.getAttributes().getNamedItem("style");
					String editStyle = ("text");
					if (styleAttrNode != null)
						editStyle = styleAttrNode.getNodeValue();
					metaObj.setEditStyle(editStyle);
					NodeList editStyleChildNodeList = childNode.getChildNodes();
					int noOfEditStyleChilds = editStyleChildNodeList.getLength();
					for (int k = 0; k < noOfEditStyleChilds; k++) {
						Node editStyleCurrChild = editStyleChildNodeList.item(k);
						String editStyleChildNodeName = editStyleCurrChild.getNodeName();
										
						if ("MASK".equalsIgnoreCase(editStyleChildNodeName)) {
							// A mask is stored only for the editmask style, and its length becomes
							// the input limit: "##,###.##" gives 9.
							if (editStyle.equalsIgnoreCase("editmask")) {
								String maskStr = editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "";
								if (maskStr != null) {
									int limit = maskStr.length();
									metaObj.setLimit(limit);																				
								}
								metaObj.setMask(maskStr);
							}										
						} if ("LIMIT".equalsIgnoreCase(editStyleChildNodeName)) {
							int limit = Integer.parseInt(editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "0");
							metaObj.setLimit(limit);										
						} if ("PASSWORD".equalsIgnoreCase(editStyleChildNodeName)) {
							if ("yes".equalsIgnoreCase(editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "")) {
								editStyle = ("password");
								metaObj.setEditStyle(editStyle);
							}										
						} if ("CASE".equalsIgnoreCase(editStyleChildNodeName)) {
							String caseString = editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "";
							metaObj.setCase(caseString);
						} if ("REQUIRED".equalsIgnoreCase(editStyleChildNodeName)) {
							String required = editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "";
							metaObj.setRequired(required);
						} if ("AUTOVSCROLL".equalsIgnoreCase(editStyleChildNodeName)) {
							String autoScroll = editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "";
							metaObj.setAutoScroll(autoScroll);
						}
					}
				} else if ("PROTECT".equalsIgnoreCase(sub_nodes_name)) {
					// Only the protect expression attribute is kept, and the element's text
					// content is ignored.
					if (childNode.getAttributes().getNamedItem("expression") != null) {
						String protect = childNode.getAttributes().getNamedItem("expression").getNodeValue();
						metaObj.setProtect(protect);
					}
				} else if ("HEIGHT".equalsIgnoreCase(sub_nodes_name)) {
					// The stored height is the raw value divided by 15 in integer arithmetic, so
					// 60 gives 4 and 20 gives 1.
					String currentNodeValue = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0";
					int noOfRows = Integer.parseInt(currentNodeValue) / 15;
					metaObj.setHeight(noOfRows);
				} else if ("FORMAT".equalsIgnoreCase(sub_nodes_name)) {
					String format = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0";
					metaObj.setFormat(format);
				}
			}
		}
		return metaObj;
	}
	/**
	 * Server base address read once per instance from the settings file and reused for every
	 * conversion call.
	 */
	String serverAddress = null;
	
	// Converts layout units to pixels through the PixelConverterService
	private String callWebservice(String units, String value) {
		String ret = "";
		try{
			// The settings file is parsed with external general and parameter entities switched
			// off. Its first TOMCAT_SERVER element supplies the base address, trimmed of
			// whitespace.
			if(serverAddress == null){
			    DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance(); 
			    dbf1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    dbf1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    DocumentBuilder db1 = dbf1.newDocumentBuilder();
			    Document doc1 = db1.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "TomcatAddress.xml");
			    
			    NodeList serApp = doc1.getElementsByTagName("TOMCAT_SERVER");
				serverAddress = serApp.item(0).getFirstChild().getNodeValue().trim();
			}
			// The endpoint is the base address plus /axis/services/PixelConverterService, called
			// through an Apache Axis dynamic Call.
			String endpoint = serverAddress + "/axis/services/PixelConverterService";			
		    String methodName = "unitsToPixels";
		    
		    Service service = new Service();
		    Call call = (Call) service.createCall();
 
		    call.setTargetEndpointAddress(new URL(endpoint));		
			call.setOperationName(new QName("http://NvoServiceurl.org", methodName));
			
		    call.setUseSOAPAction(true);
		    call.setSOAPActionURI("http://NvoServiceurl.org/" + methodName);
		    Object[] objArr = new Object[2];
		    objArr[0] = units;
		    call.addParameter(new QName("http://NvoServiceurl.org","units"), XMLType.XSD_STRING, ParameterMode.IN);
		    objArr[1] = value;
		    call.addParameter(new QName("http://NvoServiceurl.org","value"), XMLType.XSD_STRING, ParameterMode.IN);
		 
		    call.setReturnType(XMLType.XSD_STRING);
		 
			ret = (String) call.invoke(objArr);
			// A service answer of "-1" is turned into null. If the call throws, the method returns
			// the empty string. In both cases the caller's Integer.parseInt throws.
			if(ret.equals("-1")){
				ret = null;
			}
		}catch (Exception e) {
			BaseLogger.log("0", null, null, " Exception :GenerateFormLayout :callWebservice :==>" + e);
			e.printStackTrace();
		}catch (Error e1) {
			BaseLogger.log("0", null, null, "Error :GenerateFormLayout :callWebservice :==> " + e1);
			e1.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Maximum distance in Y units within which a new object joins an existing row instead of
	 * starting a new one.
	 */
	private final int DIFF_YCORD_FACTOR = 10;

	// Snaps a Y coordinate onto an existing row that lies within DIFF_YCORD_FACTOR of it
	private int updateYCord(int yCordKey) {
		
		// Existing rows are checked in ascending order and the first one within the factor wins.
		// With rows 100 and 112, a Y of 105 snaps to 100, while 111 is 11 from 100 and therefore
		// snaps to 112.
		Iterator<Integer> yCoOrdinateMapIt  = yCoOrdinateMap.keySet().iterator();
		while (yCoOrdinateMapIt.hasNext()) {
			Integer pre_yCordKey = yCoOrdinateMapIt.next();
			Integer diff_yCord = Math.abs(pre_yCordKey - yCordKey); 
			if(diff_yCord <= DIFF_YCORD_FACTOR){
				BaseLogger.log("3", null, null, "@@@DIFF_YCORD_FACTOR[" + pre_yCordKey + " - " + yCordKey + "]diff_yCord[" + diff_yCord + "]");
				yCordKey = pre_yCordKey;
				break; 
			}
		}
		
		return yCordKey;
	}
	

}
