package eco.app.courtlib.v2.common;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 전자책 서비스(EBookService) 응답 XML.
 * <pre>
 * &lt;Result&gt;
 *   &lt;ResultCode&gt;Y&lt;/ResultCode&gt;
 *   &lt;ResultMessage&gt;신청되었습니다.&lt;/ResultMessage&gt;
 *   &lt;Parameter Name="odp.hope.listCount"&gt;&lt;ParameterValue&gt;23&lt;/ParameterValue&gt;&lt;/Parameter&gt;
 *   &lt;Parameter Name="odp.hope.list"&gt;&lt;ParameterValue&gt;&lt;![CDATA[&lt;eBookInfo&gt;...&lt;/eBookInfo&gt;]]&gt;&lt;/ParameterValue&gt;&lt;/Parameter&gt;
 *   ...
 * &lt;/Result&gt;
 * </pre>
 * 이름에 "Count" 가 들어간 Parameter 는 전체 건수, 나머지 Parameter 의 값은 한 건씩의 XML 문자열이다.
 */
@Root(name = "Result", strict = false)
public class ResultXML {

    @Element(name = "ResultMessage", required = false)
    private String resultMessage;

    @ElementList(entry = "Parameter", inline = true, required = false)
    private ArrayList<Parameter> parameters;

    /**
     * 목록 항목(각 ParameterValue 의 XML 문자열)
     */
    public ArrayList<String> getContent() {
        ArrayList<String> content = new ArrayList<String>();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (!parameter.isCount() && parameter.value != null) {
                    content.add(parameter.value);
                }
            }
        }
        return content;
    }

    /**
     * 전체 건수 (건수 Parameter 가 없으면 0)
     */
    public int getTotalCount() {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (parameter.isCount() && parameter.value != null) {
                    return Integer.parseInt(parameter.value.trim());
                }
            }
        }
        return 0;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Root(name = "Parameter", strict = false)
    static class Parameter {

        @Attribute(name = "Name", required = false)
        private String name;

        @Element(name = "ParameterValue", required = false, data = true)
        private String value;

        boolean isCount() {
            return name != null && name.contains("Count");
        }
    }
}
