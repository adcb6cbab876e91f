//! The parts of axum's API that the demo uses.

pub mod routing {
    pub mod method_routing {
        pub struct MethodRouter<S = ()> {}

        pub fn get<H>(handler: H) -> MethodRouter { MethodRouter {} }
        pub fn post<H>(handler: H) -> MethodRouter { MethodRouter {} }
        pub fn delete<H>(handler: H) -> MethodRouter { MethodRouter {} }

        impl<S> MethodRouter<S> {
            pub fn get<H>(self, handler: H) -> Self { self }
            pub fn post<H>(self, handler: H) -> Self { self }
            pub fn delete<H>(self, handler: H) -> Self { self }
        }
    }

    pub use method_routing::{delete, get, post, MethodRouter};

    pub struct Router<S = ()> {}

    impl<S> Router<S> {
        pub fn new() -> Self { Router {} }
        pub fn route(self, path: &str, method_router: MethodRouter<S>) -> Self { self }
        pub fn nest(self, path: &str, router: Router<S>) -> Self { self }
        pub fn merge(self, other: Router<S>) -> Self { self }
    }
}

pub mod json {
    pub struct Json<T>(pub T);
}

pub mod extract {
    pub mod query {
        pub struct Query<T>(pub T);
    }
    pub mod ws {
        pub struct WebSocketUpgrade {}
    }
    pub use query::Query;
}

pub use json::Json;
pub use routing::Router;
