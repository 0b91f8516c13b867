// Stand-in for the host platform: what a plug-in can ask of its form's view.
package kd.bos.form;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, ConfirmCallBackListener listener);

    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();
}
