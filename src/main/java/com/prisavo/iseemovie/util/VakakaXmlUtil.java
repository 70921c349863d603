/*
 * Reads and writes a channel list stored as XML. The root list holds a widgetname element and then
 * a content element of info elements, whose six attributes mirror the VakakaChannelItem fields.
 * saveVakakaLocaleChannelItems serializes a whole list to a stream. Add, edit and delete parse an
 * app-private file into a DOM, change the content element and rewrite the whole file.
 * getAllVakakaLocaleChannelItems reads items with a pull parser; getVakakaChannelItemByID looks
 * one up through the DOM.
 */
package com.prisavo.iseemovie.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.prisavo.iseemovie.domain.VakakaChannel;
import com.prisavo.iseemovie.domain.VakakaChannelItem;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Title VakakaChannelItem 列表 提供 取,增,删,改 的接口
 */
public class VakakaXmlUtil {

	public static final String VAKAKACHANNEL = "VakakaChannel.xml";

	/**
	 * Writes UTF-8 XML. It returns true only if serializing, flushing and closing all succeed; any
	 * caught exception prints and yields false.
	 */
	public static boolean saveVakakaLocaleChannelItems(OutputStream os,
			VakakaChannel channel, List<VakakaChannelItem> channelItems) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			BufferedWriter bw = new BufferedWriter(writer);
			writeVakakaChannel(channel, channelItems, bw);

			bw.flush();
			bw.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * type picks the change: "EDIT" or "DELETE", and any other value adds. A missing file throws
	 * FileNotFoundException; other caught failures return false and leave the file as it was.
	 */
	private static boolean saveVakakaLocaleChannelItem(String type,
			Context mContext, String filename, VakakaChannelItem channelItem)
			throws FileNotFoundException {

		boolean saved = false; // 是否修改成功
		try {

			Log.d("xml", "tpye is " + type
					+ "content is " + channelItem);

			InputStream is = mContext.openFileInput(filename);
			// 创建文档
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(is);
			is.close();

			// 获取第一层节点的集合
			NodeList firstFlootNodes = document.getChildNodes();
			// 通过nodelist的getLength()可以知道有多少个节点
			Element firstFlootLastNode = (Element) firstFlootNodes
					.item(firstFlootNodes.getLength() - 1);
			// The document's last child is the root list, and its last child is content, because
			// the serializer writes widgetname first. Every child of content is cast to Element,
			// so it must hold only info elements with no whitespace text, as writeVakakaChannel
			// produces.
			Node secondFlootLastNode = firstFlootLastNode.getLastChild();

			// 获取所有的info节点的集合
			NodeList thirdFlootNodes = secondFlootLastNode.getChildNodes();
			int thirdFlootNodesLength = thirdFlootNodes.getLength();

			if ("EDIT".equals(type)) {

				for (int i = 0; i < thirdFlootNodesLength; i++) {
					Element curItem = (Element) thirdFlootNodes.item(i);
					String xml_tv_id = curItem.getAttribute("tv_id");

					// The stored id is trimmed but the given one is not. Example: stored " 12 "
					// matches "12", but stored "12" does not match " 12". Only the first match is
					// edited.
					if (xml_tv_id != null
							&& xml_tv_id.trim().equals(channelItem.tv_id)) {
						curItem.setAttribute("ischek", channelItem.ischek);
						curItem.setAttribute("tv_logo", channelItem.tv_logo);
						curItem.setAttribute("tv_id", channelItem.tv_id);
						curItem.setAttribute("tv_name", channelItem.tv_name);
						curItem.setAttribute("tv_url", channelItem.tv_url);
						curItem
								.setAttribute("tv_urltype",
										channelItem.tv_urltype);
						break;
					}
				}
			} else if ("DELETE".equals(type)) {

				// Backwards: the node list is live, so a removal shifts the items after it.
				for (int i = thirdFlootNodesLength - 1; i >= 0; i--) {
					Element curItem = (Element) thirdFlootNodes.item(i);
					String xml_tv_id = curItem.getAttribute("tv_id");

					if (xml_tv_id != null
							&& xml_tv_id.trim().equals(channelItem.tv_id)) {
						// Every info with a matching tv_id is removed, not just the first.
						secondFlootLastNode.removeChild(curItem);
					}
				}
			} else {// 默认添加一条

				// 创建元素
				Element insertNode = document.createElement("info");
				insertNode.setAttribute("ischek", channelItem.ischek);
				insertNode.setAttribute("tv_logo", channelItem.tv_logo);
				insertNode.setAttribute("tv_id", channelItem.tv_id);
				insertNode.setAttribute("tv_name", channelItem.tv_name);
				insertNode.setAttribute("tv_url", channelItem.tv_url);
				insertNode.setAttribute("tv_urltype", channelItem.tv_urltype);
				secondFlootLastNode.appendChild(insertNode);
			}

			// 写入XML修改
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(document);

			// Opening in MODE_PRIVATE truncates the file; this happens only after the input stream
			// has been parsed and closed.
			OutputStream os = mContext.openFileOutput(filename,
					Context.MODE_PRIVATE);
			StreamResult result = new StreamResult(os);

			transformer.transform(source, result);
			os.close();
			saved = true;

		} catch (FileNotFoundException e) {
			// Rethrown so callers can tell a missing file from other failures, which return false.
			throw e;
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * 向文件添加电视台内容
	 */
	private static String writeVakakaChannel(VakakaChannel channel,
			List<VakakaChannelItem> channelItems, Writer writer)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Emits <list><widgetname>…</widgetname><content><info …/>…</content></list> with no
		// whitespace between elements, matching the DOM navigation used by the edit and lookup
		// methods.
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "list");
		{
			serializer.startTag("", "widgetname");
			serializer.text(channel.widgetname);
			serializer.endTag("", "widgetname");

			serializer.startTag("", "content");
			{
				for (VakakaChannelItem channelItem : channelItems) {
					writeVakakaChannelItems(channelItem, serializer);
				}
			}
			serializer.endTag("", "content");

		}
		serializer.endTag("", "list");
		serializer.endDocument();
		return writer.toString();
	}

	private static void writeVakakaChannelItems(VakakaChannelItem channelItem,
			XmlSerializer serializer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		serializer.startTag("", "info");
		{
			// Attributes must be written right after startTag and before any content, or the
			// serializer rejects them.
			serializer.attribute("", "ischek", channelItem.ischek);
			serializer.attribute("", "tv_logo", channelItem.tv_logo);
			serializer.attribute("", "tv_id", channelItem.tv_id);
			serializer.attribute("", "tv_name", channelItem.tv_name);
			serializer.attribute("", "tv_url", channelItem.tv_url);
			serializer.attribute("", "tv_urltype", channelItem.tv_urltype);
		}
		serializer.endTag("", "info");
	}

	/************* 增加 *****************/
	public static boolean saveVakakaLocaleChannelItem(Context mContext,
			String filename, VakakaChannelItem channelItem)
			throws FileNotFoundException {
		// Thin wrappers that pass a fixed type code to the private worker; this public add shares
		// its name with that worker.
		return saveVakakaLocaleChannelItem("ADD", mContext, filename,
				channelItem);
	}

	/************* 修改 *****************/
	public static boolean editVakakaLocaleChannelItem(Context mContext,
			String filename, VakakaChannelItem channelItem)
			throws FileNotFoundException {
		return saveVakakaLocaleChannelItem("EDIT", mContext, filename,
				channelItem);
	}

	/************* 删除 *****************/

	public static boolean deleteVakakaLocaleChannelItem(Context mContext,
			String filename, VakakaChannelItem channelItem)
			throws FileNotFoundException {
		return saveVakakaLocaleChannelItem("DELETE", mContext, filename,
				channelItem);
	}

	/**
	 * Returns null on any exception, a missing file included, and an empty list for a file with no
	 * info elements.
	 */
	public static List<VakakaChannelItem> getAllVakakaLocaleChannelItems(
			Context mContext, String filename) {
		// 得到xml文件输入流，并用java xml解析类解析xml文档
		List<VakakaChannelItem> vakakaChannelItems = null;
		VakakaChannelItem curChannelItem = null;
		// 实例化解析器
		XmlPullParser parser = Xml.newPullParser();

		try {
			// 输入流
			FileInputStream inputStream = mContext.openFileInput(filename);
			// 设置解析器要解析的内容与编码方式
			parser.setInput(inputStream, "UTF-8");
			// 产生事件
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				// 文档开始
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the list exists before any END_TAG
					// adds to it.
					vakakaChannelItems = new ArrayList<VakakaChannelItem>();
					break;

				case XmlPullParser.START_TAG:
					// 拿到当前标签
					String curTag = parser.getName();

					// The tag match ignores case; absent attributes come back as null fields.
					if (curTag.equalsIgnoreCase("info")) {
						// Attributes are read by name: a DOM rewrite by the add/edit/delete
						// calls may reorder them.
						curChannelItem = new VakakaChannelItem(parser
								.getAttributeValue(null, "ischek"), parser
								.getAttributeValue(null, "tv_logo"), parser
								.getAttributeValue(null, "tv_id"), parser
								.getAttributeValue(null, "tv_name"), parser
								.getAttributeValue(null, "tv_url"), parser
								.getAttributeValue(null, "tv_urltype"));
					}
					break;

				// 结束标签
				case XmlPullParser.END_TAG:
					// An item is added only at the closing info tag, so each info element yields
					// exactly one list entry.
					if (parser.getName().equalsIgnoreCase("info")
							&& curChannelItem != null) {
						vakakaChannelItems.add(curChannelItem);
						curChannelItem = null;
					}
					break;
				}
				eventType = parser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			vakakaChannelItems = null;
		}
		return vakakaChannelItems;
	}

	public static VakakaChannelItem getVakakaChannelItemByID(Context mCon,
			String filename, String id) {
		// When no id matches, this empty-field item is returned, not null; null comes only from
		// the caught exceptions. Example: id "99" not in the file gives an item with all fields
		// "".
		VakakaChannelItem channelItem = new VakakaChannelItem();
		try {
			InputStream is = mCon.openFileInput(filename);

			// 创建文档
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;

			db = dbf.newDocumentBuilder();

			Document document = db.parse(is);

			// 获取第一层节点的集合
			NodeList firstFlootNodes = document.getChildNodes();
			// 通过nodelist的getLength()可以知道有多少个节点
			Element firstFlootLastNode = (Element) firstFlootNodes
					.item(firstFlootNodes.getLength() - 1);
			Node secondFlootLastNode = firstFlootLastNode.getLastChild();

			// 获取所有的info节点的集合
			NodeList thirdFlootNodes = secondFlootLastNode.getChildNodes();
			int thirdFlootNodesLength = thirdFlootNodes.getLength();

			for (int i = 0; i < thirdFlootNodesLength; i++) {
				Element curItem = (Element) thirdFlootNodes.item(i);
				String xml_tv_id = curItem.getAttribute("tv_id");

				// Same trimming rule as edit: the stored id is trimmed, the given id is not, and
				// the first match wins.
				if (xml_tv_id != null && xml_tv_id.trim().equals(id)) {
					channelItem.ischek = curItem.getAttribute("ischek");
					channelItem.tv_logo = curItem.getAttribute("tv_logo");
					channelItem.tv_id = curItem.getAttribute("tv_id");
					channelItem.tv_name = curItem.getAttribute("tv_name");
					channelItem.tv_url = curItem.getAttribute("tv_url");
					channelItem.tv_urltype = curItem.getAttribute("tv_urltype");
					break;
				}
			}
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			channelItem = null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			channelItem = null;
		} catch (SAXException e) {
			e.printStackTrace();
			channelItem = null;
		} catch (IOException e) {
			e.printStackTrace();
			channelItem = null;
		}
		return channelItem;
	}
}
