/*
 * Generic envelope that pairs an integer status and a message with a payload of type T and a
 * QfqExtModel of extra values. It does no checking or conversion.
 */
package vip.egret.common.storage;

public class QfqBaseDataModel<T> {

    private int status;
    private String msg;
    /**
     * Null until setModel is called.
     */
    private T model;
    private QfqExtModel ext;

    public QfqExtModel getExt() {
        return ext;
    }

    public T getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setExt(QfqExtModel ext) {
        this.ext = ext;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
