// Stand-in for the host platform: a form or list view with its data model. Opening one creates
// the form's plug-in named in metadata.json and fires registerListener and afterCreateNewData;
// click, itemClick, invokeOperation and answerConfirm do what the host does on a user's action.
// What the view shows is kept, as text, in one log shared with the forms it opened.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public class FormView implements IListView, IDataModel {
    private final FormShowParameter parameter;
    private final MainEntityType type;
    private final DynamicObject data;
    private final AbstractFormPlugin plugin;
    private final List<String> shown;
    private final List<FormShowParameter> opened = new ArrayList<>();
    private final Set<String> listened = new HashSet<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ConfirmCallBackListener confirm;
    private Object returnData;

    public FormView(FormShowParameter parameter, List<String> shown) {
        this.parameter = parameter;
        this.shown = shown;
        type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        data = new DynamicObject(type);
        try {
            // Only one plug-in is created, from the metadata's single class name, while the
            // platform runs every plug-in registered on the form.
            plugin = (AbstractFormPlugin) Class.forName(type.getPlugin()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("no plug-in for form " + parameter.getFormId(), e);
        }
        plugin.setView(this);
        plugin.registerListener(new EventObject(this));
        // No later open event follows, though the platform goes on to events such as
        // afterBindData, so plug-in code placed there never runs here.
        plugin.afterCreateNewData(new EventObject(this));
    }

    /** Opens a form that this view showed, as its child. */
    public FormView open(FormShowParameter child) {
        return new FormView(child, shown);
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public List<String> getShown() {
        return shown;
    }

    public List<FormShowParameter> getOpened() {
        return opened;
    }

    public ConfirmCallBackListener getConfirm() {
        return confirm;
    }

    public void listen(String... keys) {
        listened.addAll(List.of(keys));
    }

    public void click(String key) {
        if (listened.contains(key)) {
            plugin.click(new EventObject(getControl(key)));
        }
    }

    public void itemClick(String key) {
        if (listened.contains(key)) {
            plugin.itemClick(new ItemClickEvent(this, key));
        }
    }

    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> type.getEntries().containsKey(k) ? new EntryGrid(k) : new Control(k));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showTipNotification(String message) {
        shown.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        shown.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        shown.add("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter child) {
        opened.add(child);
        shown.add("form: " + child);
    }

    @Override
    public void showConfirm(String message, ConfirmCallBackListener listener) {
        confirm = listener;
        shown.add("confirm: " + message);
    }

    @Override
    public void invokeOperation(String operateKey) {
        shown.add("operation: " + operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugin.beforeDoOperation(before);
        if (!before.isCancel()) {
            // No operation service runs here: unless cancelled, afterDoOperation always gets a
            // success result, while the platform executes the operation and passes its real
            // outcome.
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, new OperationResult(true)));
        }
    }

    @Override
    public void returnDataToParent(Object value) {
        returnData = value;
    }

    @Override
    public void close() {
        shown.add("close: " + parameter.getFormId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public void setValue(String key, Object value, int row) {
        // The value is set directly, without the propertyChanged event that the platform's model
        // sends to plug-ins when a field changes.
        String entry = type.entryOf(key);
        (entry == null ? data : data.getDynamicObjectCollection(entry).get(row)).set(key, value);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = type.entryOf(key);
        return (entry == null ? data : data.getDynamicObjectCollection(entry).get(row)).get(key);
    }

    /** The rows of an entry, as the grid shows them. */
    public DynamicObjectCollection getEntry(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }
}
