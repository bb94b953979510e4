package cn.lannevo.baba.domain;

import java.util.Map;

/**
 * Reads the result map that the Alipay PayTask returns: "resultStatus" ("9000" means paid) and
 * "result".
 */
public class PayResult {

    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parseResult();
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
