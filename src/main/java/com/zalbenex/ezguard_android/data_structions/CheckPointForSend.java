/*
 * Builds the XML body of a checkpoint report from the public phone, checkpoint, location,
 * speed-point and file fields, and parses the server's XML reply into a CheckPointResponce.
 * Callers fill the fields, call BuildXml, send the text, then pass the reply and HTTP status to
 * ParseResponce. The static deltaFromServer links the two: ParseResponce stores a successful
 * reply's delay, and each later BuildXml on any instance writes it as deltaFromLastServerComm.
 * BuildXml also fills Files with those filelist paths that exist on disk.
 */
package com.zalbenex.ezguard_android.data_structions;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckPointForSend
{

	public static final String INFO_REUQEST = "unsecured/CheckpointReport.aspx";

	public String deviceID = "";
	public String imsi = "";
	public String gcmID = "";
	public String phoneModel = "";
	public String osVersion = "";
	public String appVersion = "";
	public String timestamp = "";
	public String isOnline = "";
	public String barcode = "";
	public String cellid = "";
	public String latitude;
	public String longitude;
	public int isFirst = 0;
	public ArrayList<String> filelist = new ArrayList<String>();

	/**
	 * Filled by BuildXml with only the filelist paths that exist; it is appended to on each call
	 * and never cleared here.
	 */
	public ArrayList<File> Files = new ArrayList<File>();
	private String xml = "";
	/**
	 * Attribute text built by BuildXml from longitude and latitude; being a field, it keeps
	 * whatever earlier calls appended.
	 */
	private String location = "";
	/**
	 * Default text for the accuracy attribute, written as is unless a caller replaces it.
	 */
	public String accuracy = "1000000.00";

	public String locationEnabled;

	public ArrayList<SpeedPoint> speedPoints =new ArrayList<>();

	/**
	 * Shared by all instances; it stays 0 until ParseResponce reads a delay from a successful
	 * reply, and BuildXml reads it.
	 */
	public static long deltaFromServer=0;
	public static boolean isDeltaUpdated=false;

	/**
	 * Returns one checkpointReport element; string fields go into attributes as given, and only
	 * barcode is HTML-encoded, so quotes or ampersands in a scanned code do not break its
	 * attribute.
	 */
	public String BuildXml()
	{

		// Null or empty coordinates add no attribute, so the checkpoint element may carry neither
		// longitude nor latitude.
		if (longitude != null && !longitude.equals(""))
			location += " longitude=\"" + longitude + "\" ";

		if (latitude != null && !latitude.equals(""))
			location += " latitude=\"" + latitude + "\" ";


		String speedPointsString="<speedPoints> ";
		String speedPoint="<speedPoint ";
		String speedPointEnd=" />";
		String speedPointEndFull=" </speedPoints>";

		// Each point becomes one self-closed speedPoint with time and speed; two points give two
		// such elements inside the wrapper, and an empty list still emits the empty speedPoints
		// pair.
		for(int i=0;i<speedPoints.size();i++){
			speedPointsString+=speedPoint;
			speedPointsString+=" time=\"" + speedPoints.get(i).timestamp
					+ "\"";
			speedPointsString=speedPointsString+ " speed=\"" + speedPoints.get(i).speed+ "\" ";
			speedPointsString+=speedPointEnd;
		}
		speedPointsString+=speedPointEndFull;



		// currentPhoneTime is milliseconds divided by 1000, so 5,500 ms becomes 5; the checkpoint
		// element is left open so speed points and files nest inside it.
		xml = "<checkpointReport>"+
				"<time currentPhoneTime=\""+System.currentTimeMillis()/1000+"\" deltaFromLastServerComm=\""+deltaFromServer+"\" isFirst=\""+isFirst+"\" />"+
				"<phone IMEI=\""+deviceID+"\" IMSI=\""+imsi+"\" PUSH_ID=\""+gcmID+"\" />"+
				"<infrastructure AppVersion=\""+appVersion+"\" OSVersion=\""+osVersion+"\" PhoneModel=\""+phoneModel+"\" />"+
				"<checkpoint  isOnline=\""+isOnline+"\" timestamp=\""+timestamp+"\" cellid=\""+cellid+"\" barcode=\""+TextUtils.htmlEncode(String.valueOf(barcode))+"\" " + location+"locationEnabled=\""+locationEnabled+"\" "+" accuracy=\""+accuracy+"\">";







		xml = xml+speedPointsString;


		int index=0;
		// An empty filelist emits no filelist element at all.
		if (filelist.size() > 0)
		{
			xml += "<filelist>";
			for (String filestr : filelist)
			{

				File file = new File(filestr);
				// Missing paths are skipped without advancing index, so paths A, missing B and C
				// get indices 0 and 1, in the order they are added to Files.
				if(file.exists())
				{
					Files.add(file);
					xml += "<file name=\"" + file.getName()
							+ "\" filetype=\"inspection\" index=\"" + index++ + "\" />";
				}
			}
			xml += "</filelist>";
		}

		xml+="</checkpoint>";
				xml+="</checkpointReport>";
		return xml;

	}

	/**
	 * Always returns a result; code -1 with description UNKNOWN marks any outcome that yields no
	 * server code.
	 */
	public static CheckPointResponce ParseResponce(String response,int httpErrorCode){

		CheckPointResponce res=new CheckPointResponce();
		try
		{
			// A non-200 status only presets failure values; parsing still runs, and a readable
			// reply overwrites them.
			if (httpErrorCode != 200)
			{
				res.code=-1;
				res.description="UNKNOWN";
				res.iscommunicationError = (httpErrorCode == 406);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations so no external entities are resolved
			try
			{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException ignored)
			{
			}
			// Set whether or not the feature above was accepted, since the empty catch lets
			// parsing go on without it.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
			Document dom = db.parse(is);

			NodeList statuses = dom.getElementsByTagName("status");
			NodeList scanDelays = dom.getElementsByTagName("scanDelay");
			NodeList serverTimes = dom.getElementsByTagName("serverTime");

			// All three elements must be present, and only the first of each is read; otherwise
			// control falls to the generic failure below.
			if(statuses!=null&&scanDelays!=null&&serverTimes!=null
					&&statuses.getLength()>0&&scanDelays.getLength()>0&&serverTimes.getLength()>0){

				Node status = statuses.item(0);
				Node scanDelay = scanDelays.item(0);
				Node serverTime = serverTimes.item(0);

				NamedNodeMap attr = status.getAttributes();
				Node codeNode = attr.getNamedItem("code");
				Node description = attr.getNamedItem("description");
				attr = scanDelay.getAttributes();
				Node delayNode = attr.getNamedItem("delay");
				attr = serverTime.getAttributes();
				Node timeNode = attr.getNamedItem("time");

				if(status==null||codeNode==null){
					res.code=-1;
					res.description="UNKNOWN";
					res.iscommunicationError=true;
					return res;
				}

				// Parsed in base 10; NumberFormatException is not among the caught types, so a
				// non-numeric code, delay or time reaches the caller.
				int code = Integer.parseInt(codeNode.getNodeValue(), 10);

				// A nonzero server code returns early, leaving delay, servertime and the shared
				// delta untouched; only 406 counts as a communication error.
				if(code!=0){
					res.code=code;
					res.description=description.getNodeValue();
					res.iscommunicationError = (code == 406);
					return res;
				}

				long delay = Long.parseLong(delayNode.getNodeValue(), 10);
				// Stored before servertime is parsed, so the next BuildXml reports this delay.
				deltaFromServer=delay;
				isDeltaUpdated=true;
				long servertime = Long.parseLong(timeNode.getNodeValue(), 10);

				res.code=code;
				res.description=description.getNodeValue();
				res.iscommunicationError = (code == 406);
				res.delay=delay;
				res.servertime=servertime;
				// httpErrorCode is recorded only on this success path; the other paths leave it 0.
				res.httpErrorCode=httpErrorCode;

				return res;

			}

			// Reached when one of the node lists is null or empty.
			res.code=-1;
			res.description="UNKNOWN";
			res.iscommunicationError=true;
			return res;



		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("Request handler ", "Got ERROR UnsupportedEncodingException response: " + response+ " errorCode:"+httpErrorCode,e);
		}
		catch (SAXException e)
		{
			Log.e("Request handler ", "Got ERROR SAXException response: " + response+ " errorCode:"+httpErrorCode,e);
		}
		catch (IOException e)
		{
			Log.e("Request handler ", "Got ERROR IOException response: " + response+ " errorCode:"+httpErrorCode, e);
		}
		catch (ParserConfigurationException e)
		{
			Log.e("Request handler ", "Got ERROR ParserConfigurationException response: " + response+ " errorCode:"+httpErrorCode, e);
		}

		// Reached after any caught encoding, parse or I/O error, each logged with the full
		// response text.
		res.code=-1;
		res.description="UNKNOWN";
		res.iscommunicationError=true;
		return res;

	}

}
