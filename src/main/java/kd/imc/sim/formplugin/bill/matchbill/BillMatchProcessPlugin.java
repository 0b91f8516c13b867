package kd.imc.sim.formplugin.bill.matchbill;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The match process dialog (sim_match_bill_process): on confirm it returns the original bill ids
 * it was opened with, under "pks", to the list.
 */
public class BillMatchProcessPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            getView().returnDataToParent(getView().getFormShowParameter().getCustomParam("pks"));
            getView().close();
        }
    }
}
