/*
 * Holds a namespace, a function name and a response string; the two-argument constructor keeps the
 * default namespace, while the three-argument one replaces it with the given value.
 */
package vip.egret.common.event;

public class JsResponseEvent {

    public String nameSpace = "QFQ2019";
    public String funName;
    public String response;

    public JsResponseEvent(String funName, String response) {
        this.funName = funName;
        this.response = response;
    }

    public JsResponseEvent(String nameSpace, String funName, String response) {
        this.nameSpace = nameSpace;
        this.funName = funName;
        this.response = response;
    }
}
