/*
 * Converts between PDU objects and transfer data. Incoming JSON goes straight through Gson.
 * Incoming XML is first turned into a Gson tree by xmlToJson and then bound the same way. Text and
 * binary replies are placed into a fresh instance of the requested class. Outgoing PDUs become a
 * Gson tree, which is flattened into name/value pairs, rendered as XML by jsonToXml, or written as
 * JSON bytes. All of these share one Gson instance, and the parse methods turn the errors they
 * catch into a null result.
 */
package com.core.network;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * PDU <-> 전송 데이터 변환 (JSON, XML, TEXT, BINARY, 파라메타 목록).
 * 필드 이름은 Gson 규칙(@SerializedName)을 따른다.
 */
public class NetworkData {
	private static final Gson m_gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * Null input and JSON that Gson rejects both return null, so callers cannot tell the two
	 * apart.
	 */
	public static Object parseFromJson(String json, Class<?> returnClass) {
		if (json == null) return null;
		try {
			return m_gson.fromJson(json, returnClass);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static Object parseFromXml(String xml, Class<?> returnClass) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			/* 외부 엔티티와 외부 DTD 는 읽지 않는다 (빈 내용으로 대신한다) */
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// A null xml makes the StringReader throw; the catch below turns that into null as
			// well.
			Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// Binding goes through the JSON tree, so XML element names must match the Gson field
			// names; attributes and the root element's own name are ignored.
			return m_gson.fromJson(xmlToJson(root), returnClass);
		} catch (Exception e) {
			CommonInfo.printDebugInfo(e);
			return null;
		}
	}

	public static Object parseFromText(String text, Class<?> returnClass) {
		// newInstance needs a usable no-arg constructor; if it fails, the instanceof test is false
		// and null comes back, while a class that is not a NetworkTextPdu comes back without the
		// text.
		Object pdu = newInstance(returnClass);
		if (pdu instanceof NetworkTextPdu) ((NetworkTextPdu) pdu).set_TEXT(text);
		return pdu;
	}

	public static Object parseFromBinary(byte[] data, Class<?> returnClass) {
		Object pdu = newInstance(returnClass);
		if (pdu instanceof NetworkPdu) {
			// Only data is filled; type, encoding and path stay null.
			NetworkPdu.BodyInfo bodyInfo = new NetworkPdu.BodyInfo();
			bodyInfo.data = data;
			((NetworkPdu) pdu).m_bodyInfo = bodyInfo;
		}
		return pdu;
	}

	public static List<NameValuePair> createToList(NetworkPdu pdu) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Only top-level fields become pairs, nested objects and arrays are sent as their JSON
		// text, and null fields are absent because this Gson does not serialize nulls; a list
		// field [1,2] gives the value "[1,2]".
		for (Map.Entry<String, JsonElement> e : m_gson.toJsonTree(pdu).getAsJsonObject().entrySet()) {
			JsonElement v = e.getValue();
			list.add(new BasicNameValuePair(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString()));
		}
		return list;
	}

	public static ByteArrayOutputStream createToXml(String protocolName, NetworkPdu pdu) {
		// The declaration names UTF-8 and toStream is given UTF-8, so the header matches the
		// bytes.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		jsonToXml(sb, protocolName, m_gson.toJsonTree(pdu));
		return toStream(sb.toString(), "UTF-8");
	}

	public static ByteArrayOutputStream createToJson(NetworkPdu pdu, String charset) {
		return toStream(m_gson.toJson(pdu), charset);
	}

	private static ByteArrayOutputStream toStream(String s, String charset) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// An unknown charset name throws from Charset.forName, which this IOException catch
			// does not cover.
			bos.write(s.getBytes(Charset.forName(charset)));
		} catch (IOException e) {
			CommonInfo.printDebugInfo(e);
			return null;
		}
		return bos;
	}

	private static Object newInstance(Class<?> returnClass) {
		try {
			return returnClass.newInstance();
		} catch (Exception e) {
			CommonInfo.printDebugInfo(e);
			return null;
		}
	}

	/* 자식 요소가 있으면 객체(같은 이름이 반복되면 배열), 없으면 문자열 값 */
	private static JsonElement xmlToJson(Element element) {
		JsonObject obj = new JsonObject();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text, comment and other non-element children are skipped here; text matters only for
			// leaf elements.
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			String name = node.getNodeName();
			JsonElement value = xmlToJson((Element) node);
			JsonElement old = obj.get(name);
			if (old == null) {
				obj.add(name, value);
			} else {
				// A repeated name turns the first value into an array and appends to it, so
				// <r><a>1</a><a>2</a><b>x</b></r> gives {"a":["1","2"],"b":"x"}.
				JsonArray array = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
				if (!old.isJsonArray()) array.add(old);
				array.add(value);
				obj.add(name, array);
			}
		}
		// An element without child elements, including an empty one, becomes its text as a string,
		// so <b/> gives "", and an element that has children loses its own text.
		return obj.size() > 0 ? obj : new JsonPrimitive(element.getTextContent());
	}

	private static void jsonToXml(StringBuilder sb, String name, JsonElement value) {
		// An array emits one element per item under the same name, matching how xmlToJson gathers
		// repeated names.
		if (value.isJsonArray()) {
			for (JsonElement item : value.getAsJsonArray()) jsonToXml(sb, name, item);
			return;
		}
		sb.append('<').append(name).append('>');
		if (value.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) jsonToXml(sb, e.getKey(), e.getValue());
		} else if (value.isJsonPrimitive()) {
			// & is replaced first so the &lt; and &gt; added next are not escaped again: "a<b&c"
			// becomes "a&lt;b&amp;c"; a JSON null takes neither branch and leaves an empty
			// element.
			sb.append(value.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(name).append('>');
	}
}
