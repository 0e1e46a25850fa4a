/*
 * Holds one service subscription record received through Gson, with enable and deadline dates as
 * "yyyy-MM-dd HH:mm:ss" strings. getSODABillingData turns it into a billing record by parsing both
 * dates to epoch milliseconds. It fills the remaining billing fields from the service and program
 * types and from the current system account.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExerciseServiceData implements Serializable {
    @SerializedName("app_name")
    public String app_name = "";
    @SerializedName("service_type")
    public String service_type = "";
    @SerializedName("program_type")
    public String program_type = "";
    @SerializedName("product_item")
    public String product_item = "";
    @SerializedName("enable_date")
    public String enable_date = "";
    @SerializedName("deadline_date")
    public String deadline_date = "";

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public void setProduct_item(String product_item) {
        this.product_item = product_item;
    }

    public void setEnable_date(String enable_date) {
        this.enable_date = enable_date;
    }

    public void setDeadline_date(String deadline_date) {
        this.deadline_date = deadline_date;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getService_type() {
        return service_type;
    }

    public String getProgram_type() {
        return program_type;
    }

    public String getProduct_item() {
        return product_item;
    }

    public String getEnable_date() {
        return enable_date;
    }

    public String getDeadline_date() {
        return deadline_date;
    }

    public SODABillingData getSODABillingData() {
        // Purchase time and start time both come from enable_date, and service_type fills both the
        // product id and the purchase token. The order id and signature stay empty, and the upload
        // flag is set to 1.
        SODABillingData data = new SODABillingData();
        data.setAccount(Variable.NowSystem.account);
        data.setContract_time("1");
        data.setPurchaseTime(getEnableDataLong());
        data.setStartTimeMillis(getEnableDataLong());
        data.setExpiryTimeMillis(getDeadlineDateLong());
        data.setIsUpload(1);
        data.setOrderId("");
        data.setPaykind(program_type);
        data.setProductId(service_type);
        data.setPurchaseToken(service_type);
        data.setSignature("");

        return data;
    }

    public long getEnableDataLong () {
        return changeDateToMillis(enable_date);
    }

    public long getDeadlineDateLong() {
        return changeDateToMillis(deadline_date);
    }

    /**
     * Parsing uses the device's default time zone. An empty or malformed string is caught and
     * gives 0 millis; a null string throws NullPointerException instead, which is not caught here.
     */
    public Long changeDateToMillis(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long millis = 0L;
        try {
            Date t = format.parse(date);
            millis = t.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
