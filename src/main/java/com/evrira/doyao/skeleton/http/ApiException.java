/*
 * Carries an error code and an optional message to show the user, for failed API calls. It can
 * wrap a Throwable with a local code, take a server result code and description, or copy both from
 * a ResultException. ResultException is for a request that succeeded but whose result field was
 * non-zero. ERROR_HANDLER only logs SAX parse problems.
 */
package com.evrira.doyao.skeleton.http;

import android.util.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * API错误
 */
public class ApiException extends Exception {

  /**
   * These codes are for errors raised on the client, not returned by the server.
   */
  public static final int                   UNKNOWN                = 1000;
  public static final int                   PARSE_ERROR            = 1001;
  public static final RetrofitErrorHandler  ERROR_HANDLER          = new RetrofitErrorHandler();

  private int code;
  /** 错误信息, 要显示的 */
  private String displayMessage;
  
  /**
   * displayMessage stays null here until setDisplayMessage is called.
   */
  public ApiException(Throwable throwable, int code) {
    super(throwable);
    this.code = code;
  }
  
  public ApiException(int result, String description) {
    this.code = result;
    this.displayMessage = description;
  }

  public ApiException(ResultException e) {
    super(e);
    this.code = e.getErrCode();
    this.displayMessage = e.getMessage();
  }

  public int getCode() {
    return code;
  }

  public String getDisplayMessage() {
    return displayMessage;
  }

  /**
   * The code is appended. Example: "Timeout" with code 1000 becomes "Timeout(code:1000)".
   */
  public void setDisplayMessage(String msg) {
    this.displayMessage = msg + "(code:" + code + ")";
  }

  /**
   * 请求成功,但是result非0
   */
  public static class ResultException extends RuntimeException {

    private int errCode = 0;
    
    public ResultException(int errCode, String msg) {
      super(msg);

      this.errCode = errCode;

      // Each instance is logged at construction, even if it is caught later.
      Log.e("ResultException", "ResultException:" + msg);
    }

    public int getErrCode() {
      return errCode;
    }
  }
  
  /**
   * Retrofit处理解析异常
   */
  private static class RetrofitErrorHandler implements ErrorHandler {

    /**
     * None of the three callbacks rethrows; each only logs the exception.
     */
    @Override
    public void warning(SAXParseException exception) throws SAXException {
      Log.e("SAXParseException", "SAXParseException:" + exception);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
      Log.e("SAXParseException", "SAXParseException:" + exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
      Log.e("SAXParseException", "SAXParseException:" + exception);
    }

  }

}
