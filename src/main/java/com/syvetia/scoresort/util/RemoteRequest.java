/*
 * Builds GET URLs against a base URL that can be overridden by the "scoresort.url" system
 * property, and fetches them with HttpTools.doGet. Responses are turned into a RemoteList by
 * parseXML or into an int. Every public method catches all exceptions, logs them and returns a
 * default (an empty RemoteList, 0 or ""), so callers never see a failure. A type of 1 selects the
 * q_ endpoint variant.
 */
package com.syvetia.scoresort.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteRequest {

	private static final String TAG="RemoteRequest";
	
	/**
	 * The derived URLs below are built once at class initialization, so the property must be set
	 * before this class is first used.
	 */
	private final static String URL=System.getProperty("scoresort.url", "http://203.0.113.10:8000/game/colorbrick2");
	private final static String URL_LIST= URL+"/g_list.php";
	private final static String URL_LIST_Q= URL+"/q_list.php";
	private final static String URL_NOW_SORT=URL+"/g_now_sort.php";
	private final static String URL_NOW_SORT_Q=URL+"/q_now_sort.php";
	private final static String URL_EDITNAME=URL+"/g_name.php";

	private final static String URL_LIST_TOTAL=URL+"/g_total.php";
	private final static String URL_LIST_TOTAL_Q=URL+"/q_total.php";

	/**
	 * Fetches the ranking list from the server.
	 */
	public static RemoteList getList(String level,String point,String imei,int type){
	    RemoteList rl=new RemoteList();

	    try{
    	    String url=URL_LIST+"?level="+level+"&point="+point+"&imei="+imei;
    	    if(type == 1){
				url=URL_LIST_Q+"?level="+level+"&point="+point+"&imei="+imei;
    	    }
Log.d(TAG, "getList url="+url);
            String xml=HttpTools.doGet(url).toString();
Log.d(TAG, xml);
            // An empty prefix leaves level values unchanged.
            rl=parseXML(xml,"");
	    }catch(Exception ex){
	        Log.e(TAG, "getList \u8bf7\u6c42\u8fdc\u7a0b\u6570\u636e\u5f02\u5e38.",ex);
	    }
		return rl;
	}
	
    public static int getNowSort(String level,String point,String imei,int type){
        // Stays 0 on any failure or unusable response.
        int res=0;

        try{
            String url=URL_NOW_SORT+"?level="+level+"&point="+point+"&imei="+imei;
            if(type == 1){
            	url=URL_NOW_SORT_Q+"?level="+level+"&point="+point+"&imei="+imei;
            }
Log.d(TAG, "getList url="+url);
            String xml=HttpTools.doGet(url).toString();
Log.d(TAG, xml);
            // The body is parsed only when it is non-empty and shorter than 20 characters; a body
            // "37" yields 37, a longer body leaves 0, and a non-numeric short body throws and is
            // caught, also giving 0.
            if(xml!=null && !xml.equals("") && xml.length()<20){
                res=Integer.parseInt(xml);
            }
        }catch(Exception ex){
            Log.e(TAG, "getList \u8bf7\u6c42\u8fdc\u7a0b\u6570\u636e\u5f02\u5e38.",ex);
        }
        return res;
    }
    
    
    /**
	 * Fetches the overall ranking list from the server.
	 * @param imei device id
	 * @param type 1 selects the alternate list
	 * @return the parsed list, empty on error
	 */
	public static RemoteList getListTotal(String imei,int type){
        RemoteList rl=new RemoteList();

        try{
            String url=URL_LIST_TOTAL+"?imei="+imei;
            if(type == 1){
            	url=URL_LIST_TOTAL_Q+"?&imei="+imei;
            }
Log.d(TAG, "getList url="+url);
            String xml=HttpTools.doGet(url).toString();
Log.d(TAG, xml);            
            rl=parseXML(xml,"");
        }catch(Exception ex){
            Log.e(TAG, "getList \u5217\u8868\u8fdc\u7a0b\u6570\u636e\u5f02\u5e38.",ex);
        }
		return rl;
	}
	
	public static String editName(String imei,String name){
	    String res="";
	    try{
	        // String.valueOf turns a null name into "null"; UTF-8 URL encoding keeps spaces and
	        // non-ASCII characters intact in the query.
	        String url= URL_EDITNAME+"?imei="+imei+"&name="+URLEncoder.encode(String.valueOf(name), "UTF-8");
	        res=HttpTools.doGet(url).toString();
	        Log.d(TAG,"editName url="+url+", res="+res);
	    }catch(Exception ex){
	        Log.e(TAG, "editName \u589e\u52a0\u6807\u7b7e\u5f02\u5e38.",ex);
	    }
	    // The raw response body, or "" when the request fails.
	    return res;
	}
    
	/**
	 * Parses the server's XML response.
	 * @param content XML text
	 * @param levelPrefix prefix for the level value
	 * @return the parsed list, empty on parse error
	 */
	private static RemoteList parseXML(String content,String levelPrefix){
		InputStream is=null;
		try {
			// Java always supports UTF-8, so the catch below does not run in practice.
			is=new ByteArrayInputStream(content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		RemoteList rl=new RemoteList();
		List<ImageAndText> list=new ArrayList<ImageAndText>();
		
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		try {
			// A document containing a DOCTYPE then fails to parse and yields an empty RemoteList;
			// parsers without the feature proceed with their defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support the feature
		}
		DocumentBuilder builder;
		Document document;
		try {
			builder=factory.newDocumentBuilder();
			document=builder.parse(is);
		} catch (Exception e) {
	        Log.e(TAG,"parseXML error.",e);
			// Malformed XML gives an empty RemoteList with all header fields null.
			return rl;
		}
		Element rootElement=document.getDocumentElement();

		// player's rank
		NodeList oiList=rootElement.getElementsByTagName("oindex");
		// Only exactly one oindex element is accepted; none or several leave order_index null.
		if(oiList!=null && oiList.getLength()==1){
		    Node nodeIndex=oiList.item(0).getFirstChild();
		    // An empty element has no child node and yields "" rather than null.
		    String index=nodeIndex==null ? "" : nodeIndex.getNodeValue();
		    rl.setOrder_index(index);
		}

		// current points
		NodeList npList=rootElement.getElementsByTagName("now_point");
		if(npList!=null && npList.getLength()==1){
		     Node nodePoint=npList.item(0).getFirstChild();
		     String point=nodePoint==null ? "" : nodePoint.getNodeValue();
		     rl.setNow_point(point);
		}
		
		// nickname
        NodeList ncList=rootElement.getElementsByTagName("nicheng");
        if(ncList!=null && ncList.getLength()==1){
        	Node nodeName=ncList.item(0).getFirstChild();
        	String name=nodeName==null ? "" : nodeName.getNodeValue(); 
             rl.setName(name);
        }
        
		// Each li element anywhere in the document becomes one entry, in document order.
		NodeList nodeList=rootElement.getElementsByTagName("li");
		for (int i = 0; i < nodeList.getLength(); i++) {
			ImageAndText r=new ImageAndText();
			Element element=(Element) nodeList.item(i);	
			NodeList childList=element.getChildNodes();
			for(int j=0;j<childList.getLength();j++){
				Node node=childList.item(j);
				String nodeName=node.getNodeName();
				// Only child elements are read; whitespace text nodes are skipped and unknown tag
				// names are ignored.
				if(Node.ELEMENT_NODE==node.getNodeType()){
					String nodeValue=node.getFirstChild()==null ?  "" : node.getFirstChild().getNodeValue();
					if(nodeName.equals("imei")){
						r.setImei(nodeValue);
					}else if(nodeName.equals("name")){
						r.setName(nodeValue);
					}else if(nodeName.equals("level")){
						// A null prefix is treated as empty.
						r.setLevel((levelPrefix==null?"":levelPrefix)+nodeValue);
					}else if(nodeName.equals("point")){
						r.setPoint(nodeValue);
					}else if(nodeName.equals("order_index")){
						r.setOrder_index(nodeValue);
					}else if(nodeName.equals("uptime")){
						r.setUpTime(nodeValue);
					}
				}
			}
			// no name: show the last 8 characters of the device id
			if(r.getName()==null || r.getName().equals("")){
			    String tn=r.getImei(); 
			    // Ids longer than 8 characters are shortened: a 12-character id ABCDEFGH1234
			    // becomes *EFGH1234, while an id of 8 or fewer characters is used whole.
			    if(tn.length()>8){
			    	tn="*"+tn.substring(tn.length()-8);
			    }
			    r.setName(tn);
			}
			list.add(r);
		}
		rl.setList(list);
		return rl;
	}
	
}
