package com.talrarex.database;

import com.talrarex.struts.form.AdvanceVariableForm;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;

public class DBManagement {


/**
 * Logger for this class
 */
public static Logger log = Logger.getLogger(DBManagement.class);

@Deprecated
public static String CONST_DATEFORMAT="yyyy-MM-dd HH:mm:ss";

    /*Returns the select query built by AdavanceProcessSearch
     **/          
    public String getAdavanceProcessSearchQuery(AdvanceVariableForm[] searchVariable, String sUserName){
        return getAdavanceProcessSearchQuery( searchVariable,  sUserName, true);
        
    }
    public String getAdavanceProcessSearchQuery(AdvanceVariableForm[] searchVariable, String sUserName, boolean bSortResults){
        Vector vQuery=new Vector();
        AdavanceProcessSearch(searchVariable, sUserName, 0, 0, 0 , "", vQuery, false, false, null, false, true, bSortResults);  
        String sQuery = (String)vQuery.get(1);                
        return sQuery;
    }
    
    /*Return size of the result by the same criteria as in AdavanceProcessSearch
     *
     *  
     **/
    public int getSizeAdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName){    
        Vector vQuery=new Vector();
        /*call query maker with only count vector*/
        AdavanceProcessSearch(searchVariable, sUserName, 0, 0, 0 , "", vQuery, false, false, null, true, false);  
        String sCountQuery = (String)vQuery.get(0);                
        int count = getSizeAdavanceProcessSearch(searchVariable, sUserName, sCountQuery);
        return count;
    }
    
    /**
     * This method allow to count the rows,
     * it uses directly the count query
     * @param searchVariable
     * @param sUserName
     * @param sCountQuery
     * @return number of rows
     */
    public int getSizeAdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName, String sCountQuery){    
        Logger testlog=Logger.getLogger("TestLog");
        log.trace("******************************getSizeAdavanceProcessSearch********************");
        Connection con=null;
        Statement st=null;
        try
        { 
                Date dtStart=new Date();
                ResultSet rs;                    
                int iCount=0;
                String sQuery=sCountQuery;        
                con=ConnectToDB();            
                List<String> returnList = new ArrayList<String>();

                if(con.isClosed()==false)
                {
                     st=con.createStatement();
                     rs=null;
                     SimpleDateFormat sd=new SimpleDateFormat(CONST_DATEFORMAT);            

                    log.debug("Start querry");
                    log.debug("Querry: "+sQuery);
                     rs= ExecuteQuery(sQuery, st);
                     log.debug("End Querry");


                    while(rs.next())
                    {  
                        iCount=rs.getInt("count");
                    }
                    rs.close();	
                    st.close();		
                }
                Date dtEnd=new Date();

                testlog.debug("getSizeAdavanceProcessSearch execute in:"+(dtEnd.getTime()-dtStart.getTime()));
                log.trace("****************************** Finish getSizeAdavanceProcessSearch**********************");
                return iCount;

        }
        catch(Exception e)
        {
            log.error("Exception:"+e.getLocalizedMessage());
        }
        finally
        {
            if (st != null){
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);    	
        }
        return 0;
     }

@Deprecated
	public String GetQueryForUserView(AdvanceVariableForm[] searchVariable,
			String sUserName,int limit,int offset,int iSortOrderType,String sSortColumnName, Vector vCountQuery) {
            return GetQueryForUserView(searchVariable,sUserName,limit,offset,iSortOrderType,sSortColumnName,vCountQuery,false);
        }	
        
}
