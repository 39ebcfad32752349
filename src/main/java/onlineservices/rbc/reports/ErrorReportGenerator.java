/*
 * Builds the protobuf error report for one ErrorReportInput. It copies the error code's id and
 * description, the acknowledgement message id and a capture time stamped at generation.
 */
package onlineservices.rbc.reports;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.ErrorReportV2;

import java.util.Optional;

import onlineservices.rbc.reports.inputs.ErrorReportInput;

/**
 * Context: data to error report mapper
 */
class ErrorReportGenerator {

    static ErrorReportV2 generate(ErrorReportInput data) {
        final ErrorCode errorCode = data.getErrorCode();

        final ErrorReportV2.Builder builder = ErrorReportV2.newBuilder()
                .setErrorNumber(errorCode.getId())
                .setErrorDescription(errorCode.getDescription())
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

        // The transaction id is optional: when the input has none, the field stays unset instead
        // of holding an empty wrapper.
        Optional.ofNullable(data.getTransactionId())
                .ifPresent(transactionId -> builder.setTransactionId(ProtobufFactories.createStringValue(transactionId)));

        return builder.build();
    }
}
