/*
 * Reports the usage information (inputs, outputs, namespaces) of another operation. `execute`
 * reads its inputs from the call handler and turns the `type` input into an attribute filter. It
 * then takes the info XML from one of three sources: the `info_xml` input itself, the `describe()`
 * text of a registered operation, or a script file read through the `fileRead` operation. Each
 * path builds an `OperationInfo` with the filter and the `mask` input and renders it into the
 * session's `ExecutionContext`. The casts to `CallHandlerImpl` mean `execute` works only with that
 * handler implementation.
 */
package LorbeRo;

import java.io.File;

public class RsbGetInfoOperation implements ItemReference
{
    /**
     * Returns this operation's own info XML, whose inputs are the ones `execute` reads; for
     * example, `type` defaults to `all` and `mask` to `*`.
     */
    public String describe()
    {
        return ("<rsb:info desc='Gets the usage information for an operation.' treatas='list'><ns prefix='info' name='http://www.ops.example/ns?RsbOps/v2/'/>" +
        "<input name=name desc='Name of the operation.' required='true'/>" +
            "<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>" +
            "<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>" +
            "<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>" +
            "<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>" +
            "<output name=name desc='The name of the input or output attribute.'/>" +
            "<output name=type desc='The type of the attribute - input or output.'/>" +
            "<output name=description desc='Brief text describing the attribute.'/>" +
            "<output name=source desc='An optional profile element from which the input value may be read.'/>" +
            "<output name=req desc='If the attribute is required or not - only for input attributes.'/>" +
            "<output name=def desc='The default for an input attribute if specified.'/>" +
        "</rsb:info>");
    }

    public void execute(CallHandler callHandler) throws RsbException
    {
        ExecutionContext ec = ((CallHandlerImpl)callHandler).getSession();

        // Any `type` value other than input, output or namespace keeps `TYPE_ALL`, and matching
        // ignores case, so "Output" selects `TYPE_OUTPUT`.
        int attrType = OperationInfo.TYPE_ALL;
        String operation = callHandler.getInput("name");
        String type = callHandler.getInput("type");
        String assembly = callHandler.getInput("assembly");
        // Kept unchanged because `operation` is later rewritten by alias resolution and
        // lowercasing, while the rendered info and the script file path use the name as given.
        String originalOp = operation;

        String infoXml = callHandler.getInput("info_xml");

        if(type.toLowerCase().equals("input"))
        {
            attrType = OperationInfo.TYPE_INPUT;
        }
        else if(type.toLowerCase().equals("output"))
        {
            attrType = OperationInfo.TYPE_OUTPUT;
        }
        else if(type.toLowerCase().equals("namespace"))
        {
            attrType = OperationInfo.TYPE_NAMESPACE;
        }

        OperationDescriptor operationDescriptor = null;

        // The registry is consulted only when `info_xml` is empty; a non-empty `info_xml` leaves
        // the descriptor null and is rendered as is.
        if(infoXml == null || infoXml.length() == 0)
        {
            if(assembly != null && assembly.length() != 0)
            {
                OperationRegistry or = new OperationRegistry();

                // With an assembly, only that one resolved file is loaded, and the name is only
                // lowercased, with no alias or prefix.
                String assemblyName = OperationRegistry.resolveAssemblyPath(ec, assembly);

                or.loadAssembly(new File(assemblyName));

                operationDescriptor = or.findOperation(operation.toLowerCase());
            }
            else
            {
                OperationRegistry or = new OperationRegistry();

                or.load(ec);

                // Aliases are resolved before lowercasing, then the prefixed name is tried before
                // the bare one; "Foo" with no alias looks up "rssbus.foo", then "foo".
                String op = OperationAliases.resolve(operation);
                if(op != null)
                    operation = op;

                operation = operation.toLowerCase();

                operationDescriptor = or.findOperation("rssbus." + operation);
                if(operationDescriptor == null)
                {
                    operationDescriptor = or.findOperation(operation);
                }
            }
        }

        if(infoXml != null && infoXml.length() != 0)
        {
            OperationInfo opInfo = new OperationInfo(originalOp);

            opInfo.setType(attrType);
            opInfo.setMask(callHandler.getInput("mask"));

            opInfo.loadInfoXml(infoXml);

            opInfo.render(ec);

            return;
        }
        else
        if(operationDescriptor == null)
        {
            // Not a registered operation: fall back to reading it as a script file
            try
            {
                // Fallback for names with no descriptor: the name is treated as a file path and
                // read through the `fileRead` operation; a result with no `file:data` counts as
                // not found.
                Item input = callHandler.createItem();
                input.setAttribute("file", callHandler.resolveFilePath(originalOp));

                Item[] output = ((CallHandlerImpl)callHandler).callOperation("fileRead", input);

                if(output == null || output.length <= 0 || output[0].getAttribute("file:data") == null)
                    throw new RsbException("rsbGetInfo", "File not found: " + originalOp);

                ScriptOperationLoader sol = new ScriptOperationLoader(null);

                sol.load(null, callHandler.resolveFilePath(originalOp), output[0].getAttribute("file:data"), null, null);
                // A file that yields no script ends the call without rendering anything and
                // without an error.
                if(sol.script == null)
                    return;

                OperationInfo operationInfo = sol.script.getInfo();

                if(operationInfo == null)
                    throw new RsbException("rsb:getinfo", "Operation " + operation + " which is an RSBScript operation does not define info.");

                operationInfo.setType(attrType);
                operationInfo.setMask(callHandler.getInput("mask"));

                operationInfo.render(ec);

                return;
            }
            catch(Throwable t)
            {
                // Every failure inside the try, including the two `RsbException`s thrown above,
                // reaches the caller only as this one message.
                throw new RsbException("rsb:getinfo", "Operation " + operation + " was not found or it does not define Info.");
            }
        }

        // Reached only with a descriptor, whose info XML comes from the operation class's own
        // `describe()`.
        OperationInfo opInfo = new OperationInfo(originalOp);

        opInfo.setType(attrType);
        opInfo.setMask(callHandler.getInput("mask"));

        opInfo.loadInfoXml(readInfoXml(operationDescriptor));

        opInfo.render(ec);
    }

    private String readInfoXml(OperationDescriptor operationDescriptor) throws RsbException
    {
        try
        {
            // The descriptor's class must have an instance `Instantiator` can create that
            // implements `ItemReference`; a missing class, failed cast or failing `describe()` all
            // become the `RsbException` below.
            ItemReference operation = (ItemReference)Instantiator.newInstance(Class.forName(operationDescriptor.getClassName()));

            return new String(operation.describe().getBytes("UTF-8"), "UTF-8");
        }
        catch(Throwable t)
        {
            throw new RsbException("rsb:getinfo", "Could not load operation " + operationDescriptor.getClassName());
        }
    }
}
