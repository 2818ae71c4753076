/*
 * Represents an outcome as either Success, carrying data, or Error, carrying an exception. The
 * private constructor lets only the nested classes extend Result. toString picks its format by the
 * runtime subclass and returns an empty string for anything else.
 */
package com.caldarel.uav.ui.login.bean;

public class Result<T> {
    private Result(){}

    public final  static class  Success<T> extends Result{

        private T data;

        public T getData() {
            return data;
        }

        public Success(T data) {
            this.data = data;

        }
    }
    public final static class Error extends Result{

        private Exception error;

        public Exception getError() {
            return error;
        }

        public Error(Exception error) {
            this.error = error;
        }
    }

    @Override
    public String toString() {
        // The format depends on which nested class this object really is.
        if (this instanceof  Result.Success){
            Success success= (Success) this;
            return "Success[data=" + success.getData().toString() + "]";
        }else if(this instanceof Result.Error){
            Error error= (Error) this;
            return "Error[exception=" + error.getError().toString() + "]";

        }
        return "";
    }
}
