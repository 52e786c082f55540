/*
 * Turns a PPS XML reply into PPSData in one pass. The reader is parsed into a DOM document, and
 * then a single XPath instance reads each setting from it. SIP addresses and credentials come from
 * the given NetworkConfigReader, while IM, codec, timer and flag settings use fixed paths. Parser
 * and XPath failures become IOException, and data that PPSData.isValid rejects becomes a
 * PPSConfigException.
 */
package max;

import android.content.Context;

import com.cysadex.pjsip.PPSData;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One PPS request's reply handling (PpsDataFetcher.fetch): parses the server's XML into PPSData,
 * with the NetworkConfigReader choosing which elements give the SIP credentials.
 */
public final class PPSRequest {

    /**
     * An unreadable reply is an IOException. A reply without the SIP domain or user name is a
     * PPSConfigException with MissingConfigItem.
     */
    public PPSData parse(Context context, BufferedReader reader, NetworkConfigReader configReader) throws IOException {
        Document document;
        try {
            // The whole reply is parsed into memory before any field is set.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup errors and malformed XML both become IOException, so parse declares
            // only IOException besides the unchecked PPSConfigException.
            throw new IOException("Unreadable PPS data", e);
        }
        XPath xPath = XPathFactory.newInstance().newXPath();
        PPSData data = new PPSData();
        try {
            data.domain = configReader.readDomain(xPath, document);
            data.outboundProxy = configReader.readOutboundProxy(xPath, document);
            data.userName = configReader.readUserId(xPath, document);
            data.authUserName = configReader.readUsername(xPath, document);
            data.sipPassword = configReader.readPassword(xPath, document);
            // xPath.evaluate returns the element's text, or an empty string when the element is
            // absent, so these fixed-path string fields are not null.
            data.imDomain = xPath.evaluate("//im/imDomain", document);
            data.imDomainSslPins = xPath.evaluate("//im/imDomainSslPins", document);
            data.wifiCodecs = list(xPath.evaluate("//settings/wifiCodecs", document));
            data.cellCodecs = list(xPath.evaluate("//settings/cellCodecs", document));
            // Boolean.parseBoolean gives true only for "true" in any case. Anything else,
            // including an absent element, gives false.
            data.userCanSetPrimaryPhone = Boolean.parseBoolean(xPath.evaluate("//settings/userCanSetPrimaryPhone", document));
            // Example: " 300 " gives 300 and an absent element gives 0. A non-numeric value throws
            // NumberFormatException, which this try block does not catch.
            data.registerTimeout = number(xPath.evaluate("//network/registerTimeout", document));
            data.ppsRefreshTime = number(xPath.evaluate("//settings/ppsRefreshTime", document));
            data.metaQREnabled = Boolean.parseBoolean(xPath.evaluate("//settings/metaQREnabled", document));
            data.allowCellVoip = Boolean.parseBoolean(xPath.evaluate("//settings/allowCellVoip", document));
            data.userCanSetAllowCellVoip = Boolean.parseBoolean(xPath.evaluate("//settings/userCanSetAllowCellVoip", document));
            data.primaryPhoneSetting = Boolean.parseBoolean(xPath.evaluate("//settings/primaryPhoneSetting", document));
            data.requirePasswordByDefaultForScheduledMeetings = Boolean.parseBoolean(xPath.evaluate("//settings/requirePasswordByDefaultForScheduledMeetings", document));
            data.sendDeclineOnCallRejection = Boolean.parseBoolean(xPath.evaluate("//settings/sendDeclineOnCallRejection", document));
        } catch (XPathExpressionException e) {
            throw new IOException("Unreadable PPS data", e);
        }
        // Validation runs only after every field is read, so a reply missing required items ends
        // as a configuration error rather than as partly filled data.
        if (!data.isValid()) {
            throw new PPSConfigException(context, ProvisioningError.MissingConfigItem, null);
        }
        return data;
    }

    /** A whole number of seconds; an absent one is 0. */
    private static int number(String text) {
        // Text is trimmed before both the empty check and the parse. Example: " 30 " gives 30, and
        // "" or whitespace gives 0.
        return text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
    }

    /** A comma-separated list ("opus,PCMU"); an absent one is empty. */
    private static String[] list(String text) {
        // Example: "opus , PCMU" splits on commas and their surrounding spaces into ["opus",
        // "PCMU"]. Blank text gives an empty array rather than [""].
        return text.trim().isEmpty() ? new String[0] : text.trim().split("\\s*,\\s*");
    }
}
