/*
 * Reads network account settings from an XML configuration node with XPath. Domain and outbound
 * proxy use the same paths for every reader, while subclasses decide where the user id, username
 * and password come from. AuthConfigReader takes the user id from the plain username, prefers a
 * separate auth username for login and reads the SIP password. Each call needs an XPath and the
 * config node and runs its own query.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public abstract class NetworkConfigReader {
    public abstract String readPassword(XPath xPath, Node node) throws XPathExpressionException;

    public abstract String readUserId(XPath xPath, Node node) throws XPathExpressionException;

    public abstract String readUsername(XPath xPath, Node node) throws XPathExpressionException;

    public String readDomain(XPath xPath, Node node) throws XPathExpressionException {
        Intrinsics.checkNotNullParameter(xPath, "xpath");
        Intrinsics.checkNotNullParameter(node, "config");
        // A // path matches at any depth, and a string result is the text of the first match in
        // document order, or an empty string when nothing matches.
        String evaluate = xPath.evaluate("//network/domain", node);
        Intrinsics.checkNotNullExpressionValue(evaluate, "xpath.evaluate(\"//network/domain\", config)");
        return evaluate;
    }

    /**
     * Uses the same lookup rules as readDomain, so a config without an outboundProxy element
     * yields an empty string and never null.
     */
    public String readOutboundProxy(XPath xPath, Node node) throws XPathExpressionException {
        Intrinsics.checkNotNullParameter(xPath, "xpath");
        Intrinsics.checkNotNullParameter(node, "config");
        String evaluate = xPath.evaluate("//network/outboundProxy", node);
        Intrinsics.checkNotNullExpressionValue(evaluate, "xpath.evaluate(\"//network/outboundProxy\", config)");
        return evaluate;
    }

    public static final class AuthConfigReader extends NetworkConfigReader {
        @Override // max.NetworkConfigReader
        public String readUserId(XPath xPath, Node node) throws XPathExpressionException {
            Intrinsics.checkNotNullParameter(xPath, "xpath");
            Intrinsics.checkNotNullParameter(node, "config");
            return xPath.evaluate("//network/username", node);
        }

        @Override // max.NetworkConfigReader
        public String readUsername(XPath xPath, Node node) throws XPathExpressionException {
            Intrinsics.checkNotNullParameter(xPath, "xpath");
            Intrinsics.checkNotNullParameter(node, "config");
            // A missing authUsername evaluates to an empty string. For example, a config with only
            // username 1001 fails the length check and the method returns 1001.
            String evaluate = xPath.evaluate("//network/authUsername", node);
            if (evaluate != null && evaluate.length() != 0) {
                return evaluate;
            }
            // No separate auth username configured, so the plain username is used.
            Intrinsics.checkNotNullParameter(xPath, "xpath");
            Intrinsics.checkNotNullParameter(node, "config");
            return xPath.evaluate("//network/username", node);
        }

        @Override // max.NetworkConfigReader
        public String readPassword(XPath xPath, Node node) throws XPathExpressionException {
            Intrinsics.checkNotNullParameter(xPath, "xpath");
            Intrinsics.checkNotNullParameter(node, "config");
            // Only sipPassword is read, and no other password element is consulted.
            String evaluate = xPath.evaluate("//network/sipPassword", node);
            Intrinsics.checkNotNullExpressionValue(evaluate, "xpath.evaluate(\"//network/sipPassword\", config)");
            return evaluate;
        }
    }

    static {
        Intrinsics.checkNotNullParameter(NetworkConfigReader.class, "klass");
        String simpleName = NetworkConfigReader.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "klass.simpleName");
        Intrinsics.checkNotNullParameter(simpleName, "name");
        new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        String str = CommonUtils.concat(simpleName, "");
        if (Build.VERSION.SDK_INT <= 25) {
            kotlin.text.StringsKt.take(str, 23);
        }
    }
}
