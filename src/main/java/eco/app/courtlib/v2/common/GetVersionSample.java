/*
 * Standalone program that fetches the app's Google Play page, cleans its HTML into a tree and
 * prints the text of every div matching the version XPath.
 */
package eco.app.courtlib.v2.common;

import java.net.URL;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class GetVersionSample {

    public static void main(String[] args) {
        String googleStoreUrl = "https://play.google.com/store/apps/details?id=eco.app.courtlib";

        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            URL url = new URL(googleStoreUrl);
            TagNode node = cleaner.clean(url);

            // The XPath needs both class content and itemprop softwareVersion. With no match the
            // loop prints nothing and no error appears.
            Object[] versionNode = node.evaluateXPath("//div[@class='content'][@itemprop='softwareVersion']");
            for (Object o : versionNode) {
                TagNode tagNode = (TagNode)o;
                String version = tagNode.getText().toString().trim();
                System.out.println(version);
            }
        } catch(Exception ex) {

            ex.printStackTrace();

        }

    }

}
