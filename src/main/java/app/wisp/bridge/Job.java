/*
 * Immutable value that ties a job id and its request text to the result object answered later.
 * ProbeServiceConnection sends the id and request to the service, and calls error on the result
 * when the connection fails. Equality and hashing use all three fields, so none of them may be
 * null.
 */
package app.wisp.bridge;

public final class Job {
    public final String id;
    public final String request;
    public final J2.r_2 result;

    public Job(String id, String request, J2.r_2 result) {
        this.id = id;
        this.request = request;
        this.result = result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Job) {
                Job other = (Job) o;
                if (id.equals(other.id) && request.equals(other.request) && result.equals(other.result)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = id.hashCode() * 31;
        hash = (request.hashCode() + hash) * 31;
        return result.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Job(id=" + id + ", request=" + request + ", result=" + result + ")";
    }
}
