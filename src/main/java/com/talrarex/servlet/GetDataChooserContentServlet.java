/*
 * Serves one page of data-chooser rows as JSON in an Ext JS store shape (total, metadata,
 * records). Each request takes one of two paths. If componentId is present, a JSON definition is
 * read from the process data field's extended attributes and evaluated inside an activated
 * DataChooserContext. Otherwise, a class named in the request is loaded through PlusClassLoader,
 * and its getDataChooserResult and getDataChooserResultSize methods are called reflectively. Both
 * paths store the rows in DataChooserCache before the shared response-building code runs.
 */
package com.talrarex.servlet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;
import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.Field;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.json.extjs.objects.MetaData;
import com.talrarex.util.json.extjs.objects.SortInfo;
import com.talrarex.util.json.extjs.types.FieldType;
import com.valdador.pwfl.form.util.ExtAttrUtils;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ComponentQueryData;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserContext;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserEvaluator;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserResult;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserReader;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class GetDataChooserContentServlet extends HttpServlet 
{
	public static Logger log = Logger.getLogger(GetDataChooserContentServlet.class);
	private static final long serialVersionUID = 7888655918110954625L;
	
	/**
	 * Criteria-map key that carries the free-text query to class-based choosers.
	 */
	public static final String S_QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";
	/**
	 * Used both as a request parameter name and as a criteria key; in the class-based path the key
	 * is always put, with an empty string when the parameter is missing.
	 */
	public static final String ROW_INDEX_IN_TABLE = "rowIndexInTable";
	
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Target type for readContext, so the context parameter is read as a JSON object into a
	 * String-keyed map.
	 */
	private static final TypeReference<Map<String, Object>> contextRef = new TypeReference<Map<String, Object>>(){};

	private final VariableFactory variableFactory;
	private final DataChooserEvaluator evaluator;
	private final DataChooserReader dataChooserReader;

	/**
	 * Beans are looked up once, when the servlet is constructed, so the Spring context must
	 * already be available at that point.
	 */
	public GetDataChooserContentServlet() {
		variableFactory = SpringContext.getBean(VariableFactory.class);
		evaluator = SpringContext.getBean(DataChooserEvaluator.class);
		dataChooserReader = SpringContext.getBean(DataChooserReader.class);
	}

	/**
	 * Delegates to doGet, so GET and POST requests are handled identically.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		log.debug("****************************** GetDataChooserContentServlet.doPost ********************");
		doGet(request, response);
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		log.debug("****************************** GetDataChooserContentServlet.doGet ********************");
		PrintWriter printWriter = null;
		try
		{
			Map<String, String[]> mParameters = request.getParameterMap();
			// sDataChooserId, sActivityId, sChooserElementIds, start and limit are required; a
			// missing one throws, which the outer catch only logs.
			String sDataChooserId = (mParameters.get("sDataChooserId"))[0];
			String sActivityId = (mParameters.get("sActivityId"))[0];
			
			String rowIndex = request.getParameter(ROW_INDEX_IN_TABLE);
			
			String[] sChooserElementIds = mParameters.get("sChooserElementIds");
			// The first chooser element id becomes the sort property when the request has no sort
			// parameter.
			Pagination pagination = readPagination(mParameters, sChooserElementIds[0]);
			List<Map<String, String>> records ;
			int nTotal;
			
			String[] sQueryTab = mParameters.get("query");
			String query = null;
			if (sQueryTab != null && sQueryTab.length > 0) {
				query = sQueryTab[0];
			}
			
			String componentId = request.getParameter("componentId");
			// A non-blank componentId selects the declaration-based path; anything else falls
			// through to loading a class by name.
			if (StringUtils.isNotBlank(componentId)) {
				String sProcessId = mParameters.get("sProcessId")[0];
				
				// The chooser id also names the data field of the workflow process whose extended
				// attributes hold the definition.
				ExtendedAttributes extAttrs = SharkFunctions.getWorkflowProcessById(sProcessId).getDataField(sDataChooserId)
						.getExtendedAttributes();
				String definitionJson = ExtAttrUtils.getExtAttrValue(extAttrs, "DATA_CHOOSER_DEFINITION");

				DataChooserDeclaration declaration = dataChooserReader.readDataChooser(definitionJson);
				
				if (StringUtils.isNotBlank(rowIndex)) {
					// A non-numeric row index throws NumberFormatException here, which ends the
					// request through the outer catch.
					declaration.fromVariableSet(Integer.valueOf(rowIndex));
				}
				DataChooserResult dcResult = new DataChooserResult(pagination);
				// Activation must come before evaluator.call, because contextMap reads
				// DataChooserContext.current(); the finally block deactivates the context even
				// when evaluation fails.
				DataChooserContext datachooserContext = DataChooserContext.activate(sProcessId, sActivityId,
						new ComponentQueryData(pagination, query), dcResult);
				try {
					evaluator.call(declaration, contextMap(request));
					records = dcResult.getData();
					// In this path, the rows are cached under the context's parameters rather than
					// under separate criteria and custom-key maps.
					DataChooserCache.get().put(sDataChooserId, sActivityId, datachooserContext.getParameters(), records);
					nTotal = dcResult.getTotal();
				} finally {
					DataChooserContext.deactivate();
				}

			} else {
				String[] sCriteriaReal_Ids = mParameters.get("sCriteriaReal_Ids");
				String[] sCriteriaReal_Values = mParameters.get("sCriteriaReal_Values");
	
				String[] sCustomKeys_Keys = mParameters.get("sCustomKeys_Keys");
				String[] sCustomKeys_Values = mParameters.get("sCustomKeys_Values");
	
				// Criteria take all filters also hidden criteria
				Map<String, String> mCriteria = new HashMap<String, String>();
				mCriteria.put(ROW_INDEX_IN_TABLE, rowIndex != null ? rowIndex : "");
				if (query != null) {
					mCriteria.put(S_QUERY_CRITERIA_KEY, query);
				}
				// Criteria pairs are used only when both arrays exist and have equal length;
				// otherwise all of them are dropped. A repeated id keeps its last value.
				if (sCriteriaReal_Ids != null && sCriteriaReal_Values != null && sCriteriaReal_Ids.length == sCriteriaReal_Values.length) {
					for (int i = 0; i < sCriteriaReal_Ids.length; i++) {
						String sId = sCriteriaReal_Ids[i];
						String sValue = sCriteriaReal_Values[i];
						mCriteria.put(sId, sValue);
					}
				}
	
				for (String sKey : mParameters.keySet()) {
					// For a key such as filter[0][field], sFilter becomes filter[0], and the field
					// and value are read from filter[0][field] and filter[0][data][value]. Every
					// key of the same group repeats the same put, and a group without both keys
					// throws.
					if (sKey.startsWith("filter[")) {
						String sFilter = sKey.substring(0, sKey.indexOf("]") + 1);
						String sFilterFieldVarName = sFilter.concat("[field]");
						String sFilterFieldValueVarName = sFilter.concat("[data][value]");
						String[] sFilterField = mParameters.get(sFilterFieldVarName);
						String[] sFilterDataValue = mParameters.get(sFilterFieldValueVarName);
						mCriteria.put(sFilterField[0], (sFilterDataValue)[0]);
					}
				}
				Map<String, String> mCustomKeys = new HashMap<String, String>();
				if (sCustomKeys_Keys != null && sCustomKeys_Values != null && sCustomKeys_Keys.length == sCustomKeys_Values.length) {
					for (int i = 0; i < sCustomKeys_Keys.length; i++) {
						String sKey = sCustomKeys_Keys[i];
						String sValue = sCustomKeys_Values[i];
						// Only custom-key values are URL-decoded with UTF-8; criteria and filter
						// values are used as received.
						mCustomKeys.put(sKey, URLDecoder.decode(sValue, "UTF8"));
					}
				}

				// Arguments in the order of getDataChooserResult(int, int, String, String, Map,
				// Map); the cMethodArgs types must line up position by position.
				Object[] oMethodArgs = new Object[6];
				oMethodArgs[0] = pagination.getStart();
				oMethodArgs[1] = pagination.getLimit();
				oMethodArgs[2] = pagination.getSorter().getProperty();
				oMethodArgs[3] = pagination.getSorter().getDirection().name();
				// the loaded class gets copies of the maps, the originals are cached
				oMethodArgs[4] = Maps.newHashMap(mCriteria);
				oMethodArgs[5] = Maps.newHashMap(mCustomKeys);
				Class<?>[] cMethodArgs = new Class[6];
				cMethodArgs[0] = int.class;
				cMethodArgs[1] = int.class;
				cMethodArgs[2] = String.class;
				cMethodArgs[3] = String.class;
				cMethodArgs[4] = Map.class;
				cMethodArgs[5] = Map.class;
	
				String sClassFullName = mParameters.get("sClassFullName")[0];
				PlusClassLoader plusClassLoader = new PlusClassLoader();
				// initialize=false checks the type without running the class's static
				// initializers, so a class that is not a DataChooser is rejected before any of its
				// code runs.
				if (!DataChooser.class.isAssignableFrom(Class.forName(sClassFullName, false, plusClassLoader))) {
					throw new IllegalArgumentException("Klasa " + sClassFullName + " nie jest data chooserem");
				}
				
				// The lock on the class object puts the two reflective calls and the cache write
				// of every request into one sequence, so no other request's calls can interleave
				// between a page and its size.
				synchronized (GetDataChooserContentServlet.class) {
					records = 
							(List<Map<String, String>>) plusClassLoader.executeClassMethod(sClassFullName, "getDataChooserResult", 
									oMethodArgs, cMethodArgs);
					DataChooserCache.get().put(sDataChooserId, sActivityId, mCriteria, mCustomKeys, records);
	
					// The size call gets the two-map signature and receives the same map objects
					// that were just cached.
					oMethodArgs = new Object[2];
					oMethodArgs[0] = mCriteria;
					oMethodArgs[1] = mCustomKeys;
					cMethodArgs = new Class[2];
					cMethodArgs[0] = Map.class;
					cMethodArgs[1] = Map.class;
				
					// The returned value is unboxed from Integer, so a null result throws here.
					nTotal = (Integer) plusClassLoader.executeClassMethod(sClassFullName, "getDataChooserResultSize", oMethodArgs,
							cMethodArgs);
				}
			}

			Field[] fields = new Field[sChooserElementIds.length];
			// Each chooser element id becomes a string-typed field, in request order.
			for (int j = 0; j < sChooserElementIds.length; j++) {
				fields[j] = new Field(sChooserElementIds[j], FieldType.STRING, null, null, null, null);
			}

			SortInfo sortInfo = new SortInfo(pagination.getSorter().getProperty(),pagination.getSorter().getDirection().name());
				
			// __internal_id is declared as the id property of the records.
			MetaData metaData = new MetaData(sortInfo, fields, "__internal_id");
			JsonStore jsonStore = new JsonStore();
			jsonStore.setTotal(nTotal);
			jsonStore.setMetaData(metaData);
			jsonStore.setRecords(records);
			
			GsonCustomUtils gsonCustomUtils=new GsonCustomUtils();
			String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);
			
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			printWriter = response.getWriter();
			printWriter.print(sJsonData);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			// The writer is closed only if it was obtained, which happens only after the JSON has
			// been built.
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}

	/**
	 * Builds a Pagination from start and limit and a sorter from sort and dir. For example,
	 * start=20, limit=10 and no sort or dir give rows from offset 20, ten per page, ascending by
	 * defaultOrderProperty. dir must match a SortDirection constant name exactly, or valueOf
	 * throws.
	 */
	private Pagination readPagination(Map<String, String[]> requestParameters, String defaultOrderProperty) {
		String sStart = (requestParameters.get("start"))[0];
		String sLimit = (requestParameters.get("limit"))[0];
		String[] sOrderPropertyTab = requestParameters.get("sort");
		String sOrderProperty = null;
		if (sOrderPropertyTab != null && sOrderPropertyTab.length > 0) {
			sOrderProperty = sOrderPropertyTab[0];
		} else {
			sOrderProperty = defaultOrderProperty;
		}
		String[] sOrderTab = requestParameters.get("dir");
		String sOrder = null;
		if (sOrderTab != null && sOrderTab.length > 0) {
			sOrder = sOrderTab[0];
		} else {
			sOrder = "ASC";
		}
		return Pagination.create(new Sorter(sOrderProperty, SortDirection.valueOf(sOrder)), Integer.parseInt(sStart), Integer.parseInt(sLimit));
	}
	
	/**
	 * Must run while a DataChooserContext is active; the variables are built from the request's
	 * context JSON for the active process and activity.
	 */
	private ActivityContextMap contextMap(HttpServletRequest request) throws Exception {
		DataChooserContext dataChooserContext = DataChooserContext.current();

		Map<String, Variable> variables = variableFactory.createImmutableVariables(
				dataChooserContext.getProcessId(),
				dataChooserContext.getActivityId(),
				readContext(request), false);
		return new ActivityContextMap(dataChooserContext.getProcessId(), dataChooserContext.getActivityId(), variables);
	}
	
	private Map<String, Object> readContext(HttpServletRequest request) throws Exception {
		String contextJson = request.getParameter("context");		
		// The context parameter must hold a JSON object; its nested values keep Jackson's default
		// types, such as maps, lists, strings, numbers and booleans.
		return mapper.readValue(contextJson, contextRef);
	}
}
